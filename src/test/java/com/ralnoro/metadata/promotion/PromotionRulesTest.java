/*
 * Checks helper rules in this JVM with no server: folder paths parsed from search expressions and
 * printed with a type, the search strings of name filters, splitting of type lists, package file
 * naming, date parsing, and the lookup of current types.
 */
package com.ralnoro.metadata.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The project's own rules that the export, import and copy jobs rest on. */
public class PromotionRulesTest {

  @Test
  public void searchPathsGiveTheFolderPathFromTheTopAndPathsPrintWithTheMainType() {
    // Each parent is nested inside its child's condition: object o sits in tree B, whose
    // ParentTree is A, so the list comes back top-down as A then B.
    String object = "*[@Name='o'][Trees/Tree[@Name='B'][ParentTree/Tree[@Name='A']]]";
    assertEquals(Arrays.asList("A", "B"), BIPTreeUtil.getParentFolderList(object, false));
    // With true the expression itself names a folder, so only its parents are returned, and a
    // top-level folder gives an empty list.
    assertEquals(Arrays.asList("A"), BIPTreeUtil.getParentFolderList("*[@Name='B'][ParentTree/Tree[@Name='A']]", true));
    assertTrue(BIPTreeUtil.getParentFolderList("*[@Name='A' and @PublicType='Folder']", true).isEmpty());
    // The type is the part of the third argument before ".leaf", shown in parentheses after the
    // name.
    assertEquals("/A/B/o(Table)", BIPTreeUtil.pathToString(new String[] { "A", "B" }, "o", "Table.leaf"));
    assertEquals("/o", BIPTreeUtil.pathToString(new String[0], "o"));
    // "/a/c" is dropped because it lies under "/a", while "/x/a/b" stays because "/a" is not where
    // it starts.
    assertEquals(Arrays.asList("/a", "/x/a/b"), BIPTreeUtil.getUniqueParentFolders(new ArrayList<>(Arrays.asList("/a/c", "/x/a/b", "/a"))));
  }

  @Test
  public void nameFiltersBuildTheSearchOfTheirOperator() {
    // Contains is the default operator; with descriptions included an OR on @Desc is added,
    // StartsWith becomes =:, and an empty name gives no search at all.
    assertEquals("@Name CONTAINS 'x'", new ObjectNameFilter("x", false).getFilterString());
    assertEquals("@Name = 'x' OR @Desc CONTAINS 'x'", new ObjectNameFilter("x", true, "equals").getFilterString());
    assertEquals("@Name =: 'x'", new ObjectNameFilter("x", false, "StartsWith").getFilterString());
    assertEquals("", new ObjectNameFilter("", true).getFilterString());
  }

  @Test
  public void typeListsSplitOnCommasAndSpacesWithoutDuplicates() {
    // "Report" appears twice but is kept once; order is not checked, only membership.
    List types = AbstractPromotionDriver.getValuesAsList("Report, Library,Report");
    assertEquals(2, types.size());
    assertTrue(types.containsAll(Arrays.asList("Report", "Library")));
    assertNull(AbstractPromotionDriver.getValuesAsList((String)null));
  }

  @Test
  public void packageFileNamesTakeTheirExtension() {
    // The extension is added only when missing; with no name given, the package name's extension
    // is swapped, so sales.spk gives sales.subprop.
    assertEquals("sales.spk", PromotionUtil.getPromotionFileName("sales", ".spk", null, false));
    assertEquals("sales.spk", PromotionUtil.getPromotionFileName("sales.spk", ".spk", null, false));
    assertEquals("sales.subprop", PromotionUtil.getPromotionFileName(null, ".subprop", "sales.spk", false));
  }

  @Test
  public void datesParseAsAbsoluteOrRelativeAndRejectOtherText() {
    Calendar c = Calendar.getInstance();
    // Absolute dates take the day, a three-letter month and a four-digit year, as in 15Jan2024.
    c.setTime(DateParser.getInstance().parseDate("15Jan2024"));
    assertEquals(2024, c.get(Calendar.YEAR));
    assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
    assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
    Date weekAgo = DateParser.getInstance().parseDate("One week ago");
    // Whole days between now and "One week ago"; 6 to 8 allows for clock shifts around the
    // computed instant.
    long days = (System.currentTimeMillis() - weekAgo.getTime()) / (24 * 3600 * 1000L);
    assertTrue(String.valueOf(days), days >= 6 && days <= 8);
    try {
      DateParser.getInstance().parseDate("someday");
      fail();
    }
    catch (IllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("someday"));
    }
  }

  @Test
  public void upgradeRulesKnowTheCurrentTypesOnly() throws Exception {
    // A current type maps to itself, and an unknown one gives null.
    assertEquals("Report", UpgradeManager.getInstance().getCurrentPublicType("Report"));
    assertNull(UpgradeManager.getInstance().getCurrentPublicType("Spreadsheet"));
  }
}
