package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.swing.visuals.CompoundIcon;
import com.ralnoro.visuals.Resources;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 
 * Retrieves icons used by the promotion wizards.
 * <br>
 *  
 */

public class Images
{

	/** Image cache for frequently accessed images */
	private static Map _imageCache = new HashMap();

	/**
	 * Returns the live shared cache, not a copy, so callers can change what every later lookup
	 * sees.
	 */
	public static Map getImageCache()
	{
		return _imageCache;
	}

	public static ImageIcon getImage(String imageName)
	{
		ImageIcon image = null;

		// containsKey is used rather than a null test because a missing image is cached as null.
		// That stops repeated failed lookups of the same name.
		if (_imageCache.containsKey(imageName))
		{
			image = (ImageIcon) _imageCache.get(imageName);
		}
		else
		{
			try
			{
				// Every cached image is loaded at size 16.
				image = Resources.getImageIcon(imageName,
						16);

			}
			catch (IllegalArgumentException exc)
			{
                // missing image; a null entry is cached
			}

			// A null is stored when loading failed, so later calls return null without retrying.
			_imageCache.put(imageName, image);
		}

		return image;
	}

	public static ImageIcon getImageIcon(Class clazz, String bundleName)
	{
		ImageIcon icon = null;
		// Not cached; each call loads the icon again.
		icon = Resources.getImageIcon(clazz, bundleName);
		return icon;
	}

	public static ImageIcon getExportIcon()
	{
		return getImage(EXPORT_ICON);
	}

	public static ImageIcon getImportIcon()
	{
		return getImage(IMPORT_ICON);
	}

	public static ImageIcon getPackageIcon()
	{
		// The package icon is loaded relative to this class and bypasses the cache.
		return getImageIcon(Images.class, RB.getStringResource("Images.Package.image"));
	}

	public static Icon getRootFolderIcon()
	{
		return getImage(ROOT_FOLDER_ICON);
	}

	public static Icon getFolderIcon()
	{
		return getImage(FOLDER_ICON);
	}

	public static Icon getNewFolderIcon()
	{
		Icon imageIcon = getFolderIcon();
		// Returns the folder icon with the "new object" overlay, or null if the folder image is
		// missing.
		return getNewObjectIcon(imageIcon);
	}

	/**
	 * Layer the 'overwrite object' overlay icon on top of the specified icon to
	 * be used for objects that are selected for packaging and will overwrite an
	 * existing object in the repository.
	 * 
	 * @param objectIcon Icon
	 * 
	 * @return Icon;
	 */
	public static Icon getOverwriteObjectIcon(Icon objectIcon)
	{
		// A null base icon gives null rather than an overlay alone.
		if (objectIcon == null)
			return null;

		Icon [] icons = new Icon [2];
		icons[0] = getOverwriteObjectOverlayIcon();
		icons[1] = objectIcon;

		CompoundIcon iconCompound = new CompoundIcon(icons);
		// The negative gap of -15 overlaps the two 16-pixel icons, so the overlay sits on the
		// object icon instead of beside it. Reverse order sets the painting order of the two
		// layers.
		iconCompound.setIconGap(-15);
		iconCompound.setReverseOrder(true);
		return iconCompound;
	}

	/**
	 * Layer the 'new object' overlay icon on top of the specified icon to be
	 * used for objects that are selected for packaging and will be created in
	 * the destination repository when the package file is imported.
	 * 
	 * @param objectIcon Icon
	 * 
	 * @return Icon
	 */
	public static Icon getNewObjectIcon(Icon objectIcon)
	{
		if (objectIcon == null)
			return null;

		Icon [] icons = new Icon [2];
		icons[0] = getNewObjectOverlayIcon();
		icons[1] = objectIcon;

		CompoundIcon iconCompound = new CompoundIcon(icons);
		// Same layering as the overwrite icon: the -15 gap on 16-pixel icons makes them overlap.
		iconCompound.setIconGap(-15);
		iconCompound.setReverseOrder(true);
		return iconCompound;
	}

	/**
	 * Layer the 'invalid object' overlay icon on top of the specified icon to
	 * signify that an object tree branch is invalid because it would require
	 * another non-selected object to be promoted --e.g. a topic that has a
	 * dependency on a cube, which is not selected for export.
	 * 
	 * @param objectIcon Icon
	 * 
	 * @return Icon
	 */
	public static Icon getInvalidObjectIcon(Icon objectIcon)
	{
		if (objectIcon == null)
			return null;

		Icon [] icons = new Icon [2];
		icons[0] = getInvalidObjectOverlayIcon();
		icons[1] = objectIcon;

		CompoundIcon iconCompound = new CompoundIcon(icons);
		// Same layering as the other overlays, using the invalid-object marker.
		iconCompound.setIconGap(-15);
		iconCompound.setReverseOrder(true);
		return iconCompound;
	}

	public static Icon getUnknownObjectIcon()
	{
		return getImage(RB.getStringResource("Images.UnknownObject.image"));
	}

	// Private methods

	private static Icon getOverwriteObjectOverlayIcon()
	{
		return getImage(OVERWRITE_OVERLAY_ICON);
	}

	private static Icon getNewObjectOverlayIcon()
	{
		return getImage(NEW_OVERLAY_ICON);
	}

	private static Icon getInvalidObjectOverlayIcon()
	{
		return getImage(INVALID_OVERLAY_ICON);
	}

		
	// Private constants

	private static final String FOLDER_ICON = RB
			.getStringResource("Images.Folder.image"); 

	private static final String ROOT_FOLDER_ICON = RB
			.getStringResource("Images.RootFolder.image"); 

	private static final String NEW_OVERLAY_ICON = RB
			.getStringResource("Images.NewOverlay.image"); 

	private static final String OVERWRITE_OVERLAY_ICON = RB
			.getStringResource("Images.AttentionOverlay.image"); 

	private static final String INVALID_OVERLAY_ICON = RB
			.getStringResource("Images.InvalidOverlay.image"); 

	private static final String EXPORT_ICON = RB
			.getStringResource("Images.Export.image"); 

	private static final String IMPORT_ICON = RB
			.getStringResource("Images.Import.image"); 
}
