package de.hybris.platform.virtualjdbc.constants;

/**
 * Global class for all Vjdbc constants. You can add global constants for your extension into this class.
 */
public final class VjdbcConstants extends GeneratedVjdbcConstants
{
	public static final String EXTENSIONNAME = "virtualjdbc";

	private VjdbcConstants()
	{
		//empty to avoid instantiating this constant class
	}


	/**
	 * Virtual jdbc driver constants used configuration and connectivity
	 *
	 */
	public interface DB
	{
		public static final String VJDBC_DRIVER_CLASS = "de.galnorix.vjdbc.VirtualDriver";
		public static final String VJDBC_ID = "virtualjdbc.id";
		public static final String VJDBC_RW_USER_GROUP = "virtualjdbc.group.readWrite";
		public static final String VJDBC_RO_USER_GROUP = "virtualjdbc.group.readOnly";

	}


	/**
	 * The RMI constants.
	 */
	public interface RMI
	{
		public static final String RMI_CONFIG_FILE_KEY = "virtualjdbc.server.config";
		public static final String DIGEST_CONFIG_MAP_KEY = "vjdbc-server-digest";
		public static final String VJDBC_STARTED_KEY = "virtualjdbc.server.start";
		@Deprecated
		public static final String VJDBC_START_RMI = "virtualjdbc.rmi";
	}

	public interface Http
	{
		public static final String REQUEST_ATTRIBUTE_RESOLVER = "requestResolver";
		public static final String CONNECT_ACTION = "connect";
		public static final String PROCESS_ACTION = "process";
		public static final String VJDBC_METHOD = "vjdbc-method";

		/**
		 * Query parameter appended to hybris specific request flexSearch string
		 */
		public static final String FLEX_MODE_REQUEST_KEY = "flexMode";

		public static final String HEADER_CODE_KEY = "vjdbc-error-code";

		public static final String HEADER_MESSAGE_KEY = "vjdbc-error-message";
	}
}
