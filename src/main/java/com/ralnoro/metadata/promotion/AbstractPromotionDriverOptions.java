package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.batch.BatchDriverOptions;

import org.apache.commons.cli.Option;

/**
 * Class that defines command line options that may be used by the various 
 * classes derived from {@link AbstractPromotionDriver} to promote metadata.
 * <p>
 * Supported options include {@link #OPTION_NOEXECUTE}, {@link #OPTION_PACKAGE}, 
 * {@link #OPTION_TYPES} and {@link #OPTION_INSTALL}.
 * <p>
 * Use the {@link com.ralnoro.metadata.logical.batch.BatchDriver#parse(String[]) parse} 
 * method to extract values of command line options from an array of arguments.
 * 
 */
public class AbstractPromotionDriverOptions extends BatchDriverOptions {
	
	/**
	 * The command line option used to determine whether to execute the operation.
	 */
	public static final String OPTION_NOEXECUTE = "noexecute";
	
	/**
	 * The command line option used to determine the packages file name.
	 * <p>
	 * Values: The name of the package file.
	 */
	public static final String OPTION_PACKAGE = "package";
	
	/**
	 * The command line option used to determine the metadata types to transport.
	 * <p>
	 * Values: A type (or list of types) e.g. 'Note LogicalServer PhysicalTable'.
	 */
	public static final String OPTION_TYPES = "types";
	
	/**
	 * The command line option used to determine whether to install.
	 * <p>
	 * Values: The command line option does not have any values and can be specified 
	 * once. The presence of this option indicates to install.  The absence of this 
	 * option indicates not to install.
	 */
	public static final String OPTION_INSTALL = "install";
	
	/**
	 * Constructs an AbstractPromotionDriverOptions object with all supported options.
	 */
	public AbstractPromotionDriverOptions() {
		this(null);
	}
	
	/**
	 * Constructs an AbstractPromotionDriverOptions object with named supported options.
	 * <p>
	 * Currently, only the OPTION_PACKAGE and OPTION_TYPES options may be excluded.
	 * 
	 * @param optionNames
	 *            The names of the options to include or null for all supported options.
	 */
	public AbstractPromotionDriverOptions(String[] optionNames) {
		
		// OPTION_INSTALL is added before the name filter is checked, so it is present even when
		// optionNames omits it; only OPTION_PACKAGE and OPTION_TYPES can be excluded.
		Option option = new Option(OPTION_INSTALL, RB.getStringResource("AbstractPromotionDriverOptions.Install.Desc.txt"));
		addOption(option);
		
		if (isOptionSupported(optionNames, OPTION_PACKAGE)) {
			option = new Option(OPTION_PACKAGE, true, RB.getStringResource("AbstractPromotionDriverOptions.Package.Desc.txt"));
			option.setArgName(RB.getStringResource("AbstractPromotionDriverOptions.Package.ArgName.txt"));
			// Because -package is required whenever it is included, a subclass that handles its
			// own package file must leave OPTION_PACKAGE out of optionNames, or parsing will fail
			// without it.
			option.setRequired(true);
			addOption(option);
		}
		
		if (isOptionSupported(optionNames, OPTION_TYPES)) {
			option = new Option(OPTION_TYPES, true, RB.getStringResource("AbstractPromotionDriverOptions.Types.Desc.txt"));
			option.setArgName(RB.getStringResource("AbstractPromotionDriverOptions.Types.ArgName.txt"));
			option.setRequired(false);
			addOption(option);
		}
	}
	
	/**
	 * A null array means every option is supported, but an empty array supports none. Names are
	 * compared case-sensitively, and a null element in the array throws NullPointerException.
	 */
	private boolean isOptionSupported(String[] optionNames, String optName) {
		
		boolean isSupported = false;
		if (optionNames == null) {
			isSupported = true;
		}
		else {
			int len = optionNames.length;
			for (int i = 0; i < len; i++) {
				String name = optionNames[i];
				if (name.equals(optName)) {
					isSupported = true;
					break;
				}
			}
		}
		
		return isSupported;
	}
	
	/**
	 * Translates an option name into the form used on the command line.
	 * 
	 * @param optionName
	 *            The name of the option (e.g. "metadataServer").
	 * @return The name of the option as it should appear on the command line
	 *         including the preceding dash, "-", character (e.g.
	 *         "-metadataServer").
	 */
	public static String getFullyQualifiedOptionName(String optionName) {
		
		String fullName = optionName;
		// Null and empty names are returned unchanged, so "" never becomes a lone "-".
		if (optionName != null && optionName.length() > 0) {
			fullName = new StringBuffer().append("-").append(optionName).toString();
		}
		
		return fullName;
	}
}
