package com.zallador.is.scaffolding.config;

/**
 * The Java service setting of a package's security in a scaffolding. Nothing reads its members;
 * a request's setting is carried as it came.
 */
public class JavaServiceSetting {
}
