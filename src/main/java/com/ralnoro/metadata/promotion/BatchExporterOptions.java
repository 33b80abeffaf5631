/*
 * Defines the command-line options accepted by the batch exporter, building each one in the
 * constructor as an Apache Commons CLI Option and registering it through addOption. Most
 * descriptions and argument names come from resource strings. The name-match and
 * description-search texts are assembled inline from the option constants. The since-date help
 * text is composed by static helpers that ask DateParser for its absolute and relative date
 * patterns and format each list as quoted, comma-separated text.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.text.Message;

import org.apache.commons.cli.Option;

/**
 * This class contains a list of valid options for using the
 * {@link BatchExporter} class from a command line driver.
 */
public class BatchExporterOptions extends AbstractPromotionDriverOptions
{
    /**
     * Line break placed before each pattern list and between the since-date description and its
     * date-format details; it is a fixed CRLF rather than the platform separator.
     */
    private static final String NEW_LINE = "\r\n";
    
    /**
     * Option names as typed after a dash on the command line, and the keys used to look up parsed
     * values.
     */
    public final static String OPTION_OBJECTS = "objects";
    public final static String OPTION_DEPENDENCIES = "includeDep";
    public final static String OPTION_EMPTY_FOLDERS = "includeEmptyFolders";
    
    public final static String OPTION_CREATED_DATE = "created";
    public final static String OPTION_MODIFIED_DATE = "modified";
    public final static String OPTION_SINCE_DATE = "since";
    public final static String OPTION_BEFORE_DATE = "before";
    
    public final static String OPTION_NAME = "name";
    public final static String OPTION_NAME_MATCH_TYPE = "nameMatchType";
    public final static String OPTION_INCLUDE_DESCRIPTION = "includeDesc";

    public final static String OPTION_LOCALIZE = "locprop";
    public final static String OPTION_SUBSTITUTION = "subprop";
    
    protected BatchExporterOptions()
    {
        Option opt;
        String msg;
        
        // Required options
        opt = new Option(OPTION_OBJECTS, true, RB.getStringResource("BatchExporterOptions.Objects.Desc.txt"));
        opt.setArgName(RB.getStringResource("BatchExporterOptions.Objects.ArgName.txt"));
        // UNLIMITED_VALUES lets -objects collect every following token as a value, and setRequired
        // makes parsing throw a MissingOptionException when the option is absent.
        opt.setArgs(Option.UNLIMITED_VALUES);
        opt.setRequired(true);
        addOption(opt);
        
        // Optional options
        opt = new Option(OPTION_DEPENDENCIES, RB.getStringResource("BatchExporterOptions.IncludeDependencies.Desc.txt"));
        // The two-argument Option constructor makes a flag with no value, so only its presence on
        // the command line matters.
        addOption(opt);
        
        opt = new Option(OPTION_NAME, true, RB.getStringResource("BatchExporterOptions.Name.Desc.txt"));
        opt.setArgName(RB.getStringResource("BatchExporterOptions.Name.ArgName.txt"));
        addOption(opt);
        
        // Built inline rather than from resources, embedding the -name constant so the text
        // follows any rename of that option; the listed operators are only documented here, not
        // checked by this class.
        msg = "The search operator used when filtering objects by their name.  " + 
              "This option can be used in conjunction with the -" + OPTION_NAME + " option.  " + 
              "Valid values include: \"Contains\", \"Equals\", or \"StartsWith\".";
        opt = new Option(OPTION_NAME_MATCH_TYPE, true, msg);
        opt.setArgName("operator");
        addOption(opt);
        
        msg = "Search within the objects' description field.  " + 
              "This option is only applicable when the -" + 
              OPTION_NAME + " option is specified.";
        opt = new Option(OPTION_INCLUDE_DESCRIPTION, msg);
        addOption(opt);
        
        opt = new Option(OPTION_EMPTY_FOLDERS, RB.getStringResource("BatchExporterOptions.IncludeEmptyFolders.Desc.txt"));
        addOption(opt);
        
        opt = new Option(OPTION_CREATED_DATE, RB.getStringResource("BatchExporterOptions.CreatedDate.Desc.txt"));
        addOption(opt);
        
        opt = new Option(OPTION_MODIFIED_DATE, RB.getStringResource("BatchExporterOptions.ModifiedDate.Desc.txt"));
        addOption(opt);
        
        // The since-date description is computed when this options object is constructed, so it
        // reflects whatever patterns DateParser reports at that moment.
        opt = new Option(OPTION_SINCE_DATE, true, getSinceDateDescriptor());
        opt.setArgName(RB.getStringResource("BatchExporterOptions.SinceDate.ArgName.txt"));
        addOption(opt);
        
        opt = new Option(OPTION_BEFORE_DATE, true, RB.getStringResource("BatchExporterOptions.BeforeDate.Desc.txt"));
        opt.setArgName(RB.getStringResource("BatchExporterOptions.BeforeDate.ArgName.txt"));
        addOption(opt);

        // Unlike the importer's options of the same names, locprop and subprop are flags here and
        // take no value.
        opt = new Option(OPTION_LOCALIZE, RB.getStringResource("BatchExporterOptions.Localize.Desc.txt"));
        addOption(opt);
        
        opt = new Option(OPTION_SUBSTITUTION, RB.getStringResource("BatchExporterOptions.Substitution.Desc.txt"));
        addOption(opt);
        
        opt = new Option("noexecute", RB.getStringResource("BatchExporterOptions.NoExecute.Desc.txt"));
        addOption(opt);
    }
    
    /**
     * Returns the since-date resource text, a CRLF, then the DateInfo message formatted with the
     * absolute pattern list as its first argument and the relative list as its second.
     */
    private static String getSinceDateDescriptor()
    {
        // Get the patterns for the supported date formats
        DateParser parser = DateParser.getInstance();
        String[] absoluteDatePatterns = parser.getAbsoluteDatePatterns();
        String[] relativeDatePatterns = parser.getRelativeDatePatterns();
        String dateInfo = Message.format(RB.getResources(), 
                              "BatchExporterOptions.DateInfo.txt", 
                              getDisplayTextForPatterns(absoluteDatePatterns),
                              getDisplayTextForPatterns(relativeDatePatterns));

        StringBuffer desc = new StringBuffer();
        desc.append(RB.getStringResource("BatchExporterOptions.SinceDate.Desc.txt"));
        desc.append(NEW_LINE).append(dateInfo);
        return desc.toString();
    }
    
    /**
     * For {a, b} this yields a CRLF followed by "a", "b", with a comma and space only between
     * items; a null or empty array yields an empty string, so no stray line break appears.
     */
    private static String getDisplayTextForPatterns(String[] patterns)
    {
        StringBuffer sb = new StringBuffer();
        if (patterns != null && patterns.length > 0)
        {
            sb.append(NEW_LINE);
            int length = patterns.length;
            for (int i = 0; i < length; i++)
            {
                sb.append("\"").append(patterns[i]).append("\"");   //$NON-NLS-1$ //$NON-NLS-2$
                
                if (i != length - 1)
                {
                    sb.append(", ");  //$NON-NLS-1$
                }
            }
        }

        return sb.toString();
    }

    
}
