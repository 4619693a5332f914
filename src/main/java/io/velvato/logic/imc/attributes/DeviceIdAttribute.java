/*
 * Holds a device ID string and encodes it as that string's bytes in the platform default charset.
 */
package io.velvato.logic.imc.attributes;

/**
 * Device ID Attribute
 */

public class DeviceIdAttribute implements Attribute {

    private String mDeviceId;

    public void setDeviceId(String deviceId){
        mDeviceId = deviceId;
    }

    @Override
    public byte[] getEncoding() {
        return mDeviceId.getBytes();
    }
}
