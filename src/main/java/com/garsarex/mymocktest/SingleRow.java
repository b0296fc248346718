/*
 * Pairs a serial string with a checked string; only checked has a getter and setter.
 */
package com.garsarex.mymocktest;

class SingleRow {
    String serial;
    private String checked;

    SingleRow(String serial, String checked){
        this.serial=serial;
        this.checked = checked;
    }
    String getChecked() {
        return checked;
    }

    void setChecked(String checked) {
        this.checked = checked;
    }
}
