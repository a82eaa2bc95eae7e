/*
 * Acts as the invocation handler behind every client-side JDBC proxy. Each call is sent through
 * the shared sink as a command aimed at the server's object with this uid, under its connection's
 * uid. A result that names another server object is wrapped in a new proxy on the same sink and
 * connection, so createStatement yields a Statement proxy, and so on.
 */
package de.galnorix.vjdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import de.galnorix.vjdbc.command.CallCommand;
import de.galnorix.vjdbc.command.DestroyCommand;
import de.galnorix.vjdbc.command.JdbcInterfaceType;
import de.galnorix.vjdbc.serial.CallingContext;
import de.galnorix.vjdbc.serial.UIDEx;
import de.galnorix.vjdbc.servlet.ServletCommandSink;

/**
 * Client side of a JDBC object that the server holds: each call travels to the server's object.
 */
public class VirtualObject implements InvocationHandler {
    private final ServletCommandSink _sink;
    private final Long _connuid;
    private final UIDEx _uid;
    /**
     * Set only after the server has accepted the destroy command; if the command throws, the
     * object still counts as open.
     */
    private boolean _closed;

    private VirtualObject(ServletCommandSink sink, Long connuid, UIDEx uid) {
        _sink = sink;
        _connuid = connuid;
        _uid = uid;
    }

    public static Object create(ServletCommandSink sink, Long connuid, UIDEx uid) {
        Class<?> iface = JdbcInterfaceType._interfaces[uid.getInterfaceType()];
        return Proxy.newProxyInstance(VirtualObject.class.getClassLoader(), new Class<?>[] { iface },
                new VirtualObject(sink, connuid, uid));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        // Methods of Object are answered locally: equals and hashCode go by proxy identity, and
        // toString gives, for example, "Connection 5".
        if (method.getDeclaringClass() == Object.class) {
            if ("equals".equals(name)) {
                return proxy == args[0];
            }
            return "hashCode".equals(name) ? Integer.valueOf(System.identityHashCode(proxy))
                    : JdbcInterfaceType._interfaces[_uid.getInterfaceType()].getSimpleName() + " " + _uid.getUID();
        }
        // After close, isClosed is answered locally; before close, it is asked on the server.
        if ("isClosed".equals(name) && _closed) {
            return Boolean.TRUE;
        }
        // Only the no-argument close sends a DestroyCommand, and only once; repeated closes do
        // nothing.
        if ("close".equals(name) && method.getParameterTypes().length == 0) {
            if (!_closed) {
                _sink.process(_connuid, _uid.getUID(), new DestroyCommand(_uid.getUID(), _uid.getInterfaceType()),
                        new CallingContext());
                _closed = true;
            }
            return null;
        }
        // Any other call becomes a CallCommand that carries the declaring interface, the name, the
        // parameter types and the arguments.
        Object result = _sink.process(_connuid, _uid.getUID(),
                new CallCommand(method.getDeclaringClass(), name, method.getParameterTypes(), args), new CallingContext());
        return result instanceof UIDEx ? create(_sink, _connuid, (UIDEx) result) : result;
    }
}
