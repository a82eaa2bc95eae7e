/*
 * Names one JDBC interface method and its arguments so that it can be sent and run by reflection
 * on the server's object.
 */
package de.galnorix.vjdbc.command;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import de.galnorix.vjdbc.util.SQLExceptionHelper;

/**
 * Calls one method of a JDBC interface, by name and parameter types, on the server's object.
 */
public class CallCommand implements Command {
    private static final long serialVersionUID = 1L;

    private final Class<?> _interface;
    private final String _methodName;
    private final Class<?>[] _parameterTypes;
    private final Object[] _arguments;

    public CallCommand(Class<?> iface, String methodName, Class<?>[] parameterTypes, Object[] arguments) {
        _interface = iface;
        _methodName = methodName;
        _parameterTypes = parameterTypes;
        _arguments = arguments;
    }

    public Object execute(Object target) throws SQLException {
        try {
            // The method is looked up on the recorded interface rather than on the target's class,
            // so it resolves the same way for any driver's implementation.
            return _interface.getMethod(_methodName, _parameterTypes).invoke(target, _arguments);
        } catch (InvocationTargetException e) {
            // The exception thrown by the JDBC method itself is unwrapped from the reflection
            // wrapper before SQLExceptionHelper.wrap turns it into an SQLException.
            throw SQLExceptionHelper.wrap(e.getCause());
        } catch (ReflectiveOperationException e) {
            // Lookup and access failures, such as a missing method, are wrapped the same way.
            throw SQLExceptionHelper.wrap(e);
        }
    }

    public String toString() {
        // For example, "CallCommand Statement.executeQuery".
        return "CallCommand " + _interface.getSimpleName() + "." + _methodName;
    }
}
