package io.velvato.logic.imc.collectors;

import io.velvato.logic.imc.attributes.Attribute;

/**
 * Collects one measurement.
 */
public interface Collector {

    Attribute getMeasurement();
}
