package de.galnorix.vjdbc.serial;

import java.io.Serializable;

/**
 * Travels with every request to tell the server about the client's call.
 */
public class CallingContext implements Serializable {
    private static final long serialVersionUID = 1L;
}
