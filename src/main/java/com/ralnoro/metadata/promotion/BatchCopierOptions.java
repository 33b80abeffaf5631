package com.ralnoro.metadata.promotion;

import org.apache.commons.cli.Option;

/**
 * Class that defines command line options that may be used by {@link BatchCopier} class.
 * <p>
 * Supported options include {@link #OPTION_OBJECTS}, {@link #OPTION_TARGET}.
 * <p>
 * Use the {@link com.ralnoro.metadata.logical.batch.BatchDriver#parse(String[]) parse} 
 * method to extract values of command line options from an array of arguments.
 * 
 */
public class BatchCopierOptions extends AbstractPromotionDriverOptions {
	
	/**
	 * The command line option used to determine the list of objects to copy.
	 * <p>
	 * Values: A valid object path (i.e. /Shared Data/MyFolder, /Shared Data/MyTable.Table)
	 */
	public static final String OPTION_OBJECTS = "objects";
	
	/**
	 * The command line option used to determine the target folder for the pasted objects.
	 * <p>
	 * Values: A valid folder path (i.e. /Shared Data/MyFolder)
	 * <p>
	 * If no folder path is defined on the argument line metadata paste operations will fail.
	 */
	public static final String OPTION_TARGET = "target";
	
	/**
	 * Constructs a BatchCopierOptions.
	 */
	protected BatchCopierOptions() {
		
		// BatchCopier does not support the -package option.  Each
		// paste operation uses a temp file.
		super(new String[] {AbstractPromotionDriverOptions.OPTION_TYPES});
		
		Option option;
		
		option = new Option(OPTION_OBJECTS, true, RB.getStringResource("BatchCopierOptions.Objects.Desc.txt"));
		option.setArgName(RB.getStringResource("BatchCopierOptions.Objects.ArgName.txt"));
		// -objects accepts any number of values, so paths keep being read until the next option. A
		// path that starts with "-" would be taken as a new option.
		option.setArgs(Option.UNLIMITED_VALUES);
		// Both options are marked required, but parse also accepts a positional form that uses
		// neither of them, so help is shown only when exactly one of the two is given.
		option.setRequired(true);
		addOption(option);
		
		option = new Option(OPTION_TARGET, true, RB.getStringResource("BatchCopierOptions.Target.Desc.txt"));
		option.setArgName(RB.getStringResource("BatchCopierOptions.Target.ArgName.txt"));
		option.setRequired(true);
		addOption(option);
	}
}
