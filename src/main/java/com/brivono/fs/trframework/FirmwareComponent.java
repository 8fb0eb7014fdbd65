package com.brivono.fs.trframework;

/**
 * The firmware components of a device, each with the code a firmware image record stores. The
 * components (names and codes) are not known from this project: none is listed yet, so fromName
 * finds no match and a record keeps the component it has.
 */
enum FirmwareComponent {
    ;

    private final int code;

    FirmwareComponent(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }

    /** The component whose name equals name (ignoring case), or null. */
    static FirmwareComponent fromName(String name) {
        if (name != null) {
            for (FirmwareComponent component : values()) {
                if (component.name().equalsIgnoreCase(name)) {
                    return component;
                }
            }
        }
        return null;
    }
}
