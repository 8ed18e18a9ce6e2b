package com.baidu.location;

/**
 * Stand-in for the Baidu location client's options (no location service here).
 */
public class n {
    public void a(a_2 mode) {
    }

    public void a(String coorType) {
    }

    public void a(boolean needAddress) {
    }

    public enum a_2 {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }
}
