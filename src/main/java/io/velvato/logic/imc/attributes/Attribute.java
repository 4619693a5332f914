package io.velvato.logic.imc.attributes;

/**
 * A measured attribute that can be encoded as bytes.
 */
public interface Attribute {

    byte[] getEncoding();
}
