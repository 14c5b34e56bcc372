/*
 * Holds one metric definition read from the Prometheus YAML: its name, type, optional description,
 * the core Field whose value it reports, and the Fields used as labels. The value is read and
 * written through that Field rather than stored here.
 */
package com.zallador.is.monitor.conf.prom;

import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.lucene.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A consolidation of a Metric definition, its associated YAML field, and
 * associated labels (dimensions).
 * 
 */
public class PrometheusMetric implements Serializable {
	
	public static final long serialVersionUID = 1L; 	

	String name = null;
	Field field = null;
	String type = null;
	String desc = null;
	List<Field> labels = null;
	
	public PrometheusMetric(String name, Field field, String type, String desc) {
		if (name == null) {
			throw new IllegalArgumentException("'name' is a required parameter");
		}
		if (field == null) {
			throw new IllegalArgumentException("'field' is a required parameter");
		}
		if (type == null) {
			throw new IllegalArgumentException("'type' is a required parameter");
		}
		this.name = name;
		this.field = field;
		this.type = type;
		this.desc = desc;
		// Starts empty so addLabels can append and getLabels never returns null.
		labels = new ArrayList<Field>();
	}
	
	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	/**
	 * Writes through to the Field given at construction; a null value is ignored, so the field
	 * cannot be cleared here.
	 */
	public void setValue(String value) {
		if (value != null) {
			field.setValue(value);
		}
	}
	
	public String getValue() {
		return Utils.toStringValue(field.getValue());
	}
	
	public void addLabels(List<Field> labelFields) {
		if (labelFields != null) {
			labels.addAll(labelFields);
		}
	}
	
	public Field getField() {
		return field;
	}

	/**
	 * Read-only view of the live list, so later addLabels calls still show through it.
	 */
	public List<Field> getLabels() {
		return Collections.unmodifiableList(labels);
	}
}
