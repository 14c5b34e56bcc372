/*
 * Keeps what a registry lists for one package: the name is fixed at construction, and the source
 * location, which stays null when the one-argument constructor is used, can be set afterwards.
 */
package com.zallador.is.wpm.registry;

import com.zallador.is.wpm.api.IRegistryPackage;
import com.zallador.is.wpm.api.IRegistryPackageLocation;

import java.time.LocalDate;

/**
 * A package as a registry lists it.
 */
public class RegistryPackage implements IRegistryPackage {

    private final String name;
    private String category;
    private String description;
    private LocalDate registeredDate;
    private IRegistryPackageLocation packageLocation;

    public RegistryPackage(String name) {
        this.name = name;
    }

    public RegistryPackage(String name, String category, String description, LocalDate registeredDate,
            IRegistryPackageLocation packageLocation) {
        // Delegates to the one-argument constructor so the final name is assigned in one place
        // before the optional fields are filled in.
        this(name);
        this.category = category;
        this.description = description;
        this.registeredDate = registeredDate;
        this.packageLocation = packageLocation;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IRegistryPackageLocation getPackageLocation() {
        return packageLocation;
    }

    public void setPackageLocation(IRegistryPackageLocation packageLocation) {
        this.packageLocation = packageLocation;
    }
}
