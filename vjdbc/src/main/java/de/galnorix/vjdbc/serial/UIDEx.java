package de.galnorix.vjdbc.serial;

import java.io.Serializable;

/**
 * Names a JDBC object that the server holds: its uid and the index of its interface.
 */
public class UIDEx implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Long _uid;
    private final int _interfaceType;

    public UIDEx(Long uid, int interfaceType) {
        _uid = uid;
        _interfaceType = interfaceType;
    }

    public Long getUID() {
        return _uid;
    }

    public int getInterfaceType() {
        return _interfaceType;
    }

    public String toString() {
        return "UIDEx " + _uid;
    }
}
