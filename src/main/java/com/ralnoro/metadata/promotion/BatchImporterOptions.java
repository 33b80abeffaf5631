/*
 * Declares the import driver's command-line options, registering each one in the constructor as an
 * Apache Commons CLI Option. The importer's parse method reads the parsed command line through
 * these same name constants. Only -target is required. The localization and substitution options
 * accept an optional value, and the two configuration product options come ready-made from
 * ConfigPropertiesInstaller.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.batch.ConfigPropertiesInstaller;

import org.apache.commons.cli.Option;

/**
 * This class contains a list of valid options for using the 
 * {@link BatchImporter} class from a command line driver.
 */
public class BatchImporterOptions extends AbstractPromotionDriverOptions
{
    public final static String OPTION_TARGET = "target"; 
    public final static String OPTION_IMPORTNEW = "newOnly"; 
    public final static String OPTION_INCLUDE_SECURITY = "includeACL"; 
    public final static String OPTION_PRESERVE_PATHS = "preservePaths"; 
    
    public final static String OPTION_LOCALIZE = "localize"; 
    /**
     * Alternate spelling of localize; both set the same localization state in the importer, and
     * localize is checked first when both are given.
     */
    public final static String OPTION_LOCALIZE_ALT = "locprop"; 
    public final static String OPTION_MULTILOCALE = "multiLocale"; 

    public final static String OPTION_SUBSTITUTION = "subprop"; 
    
    protected BatchImporterOptions()
    {
        Option opt;
        
        // Required options
        opt = new Option(OPTION_TARGET, true, RB.getStringResource("BatchImporterOptions.Target.Desc.txt")); //$NON-NLS-1$
        opt.setArgName(RB.getStringResource("BatchImporterOptions.Target.ArgName.txt")); //$NON-NLS-1$
        // Parsing throws a MissingOptionException if -target is absent.
        opt.setRequired(true);
        addOption(opt);
        
        // Optional options
        opt = new Option(OPTION_IMPORTNEW, RB.getStringResource("BatchImporterOptions.ImportNew.Desc.txt")); //$NON-NLS-1$
        addOption(opt);
        
        opt = new Option(OPTION_INCLUDE_SECURITY, RB.getStringResource("BatchImporterOptions.IncludeSecurity.Desc.txt")); //$NON-NLS-1$
        addOption(opt);
        
        opt = new Option(OPTION_PRESERVE_PATHS, RB.getStringResource("BatchImporterOptions.PreservePaths.Desc.txt")); //$NON-NLS-1$
        addOption(opt);
        
        opt = new Option(OPTION_LOCALIZE, true, RB.getStringResource("BatchImporterOptions.Localize.Desc.txt")); //$NON-NLS-1$
        opt.setArgName(RB.getStringResource("BatchImporterOptions.Localize.ArgName.txt")); //$NON-NLS-1$
        // With an optional argument, -localize may appear alone; the importer then stores a null
        // directory and localizes without a user-defined location.
        opt.setOptionalArg(true);
        addOption(opt);
        
        opt = new Option(OPTION_LOCALIZE_ALT, true, RB.getStringResource("BatchImporterOptions.Locprop.Desc.txt")); //$NON-NLS-1$
        opt.setArgName(RB.getStringResource("BatchImporterOptions.Localize.ArgName.txt")); //$NON-NLS-1$
        opt.setOptionalArg(true);
        addOption(opt);
        
        opt = new Option(OPTION_MULTILOCALE, RB.getStringResource("BatchImporterOptions.MultiLocale.Desc.txt")); //$NON-NLS-1$
        addOption(opt);
        
        opt = new Option(OPTION_SUBSTITUTION, true, RB.getStringResource("BatchImporterOptions.Substitution.Desc.txt")); //$NON-NLS-1$
        opt.setArgName(RB.getStringResource("BatchImporterOptions.Substitution.ArgName.txt")); //$NON-NLS-1$
        // A bare -subprop turns on substitutions without naming a user-defined substitution file.
        opt.setOptionalArg(true);
        addOption(opt);
        
		// The product ID and key options are built by ConfigPropertiesInstaller, so their names
		// and descriptions are defined there.
		opt = ConfigPropertiesInstaller.getProductIDOption();
		addOption(opt);
		
		opt = ConfigPropertiesInstaller.getProductKeyOption();
		addOption(opt);
        
        opt = new Option("noexecute", RB.getStringResource("BatchImporterOptions.NoExecute.Desc.txt")); //$NON-NLS-1$
        addOption(opt);
        
    }
    
}
