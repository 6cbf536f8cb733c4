/*
 * Fetches network images for a queue of image controls on a background thread, always working on
 * the head element and removing it once handled. The loop ends when the queue empties, the stop
 * flag is set, or the head control no longer needs its image.
 */
package com.alvatix.utils;

import com.alvatix.connect.ImageHelper;
import com.alvatix.usercontrol.ImageControl;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;

import java.util.Vector;

public class DownloadImageControlsImageThread extends Thread
{
	private Vector imageControls = null;

	public DownloadImageControlsImageThread(Vector imageControls)
	{
		this.imageControls = imageControls;

	}

	public DownloadImageControlsImageThread(ImageControl[] imageControls)
	{
		int count;
		// A null or empty array leaves the queue null, so run exits at once.
		if (null == imageControls || (count = imageControls.length) <= 0)
			return;

		this.imageControls = new Vector();
		for (int i = 0; i < count; i++)
		{
			this.imageControls.addElement(imageControls[i]);
		}
	}

	public void run()
	{
		int tryTimes = 0;

		while (!isStoped && (null != imageControls && imageControls.size() > 0))
		{
			ImageControl imageControl = (ImageControl) imageControls
					.elementAt(0);
			if (!imageControl.needShowImage())
				break;

			String url = imageControl.getUrl();
			if (Methods.isNullOrEmpty(url))
			{
				imageControls.removeElement(imageControl);
				continue;
			}

			Image image = ImageHelper.getNetWorkImage(url);
			if (null == image)
			{
				// Failures are counted over the whole run; past two, the failing control is
				// dropped after its form is repainted, otherwise it is retried.
				tryTimes++;
				if (tryTimes > 2)
				{
					Form form = imageControl.getComponentForm();
					if (null != form)
					{
						form.repaint();
					}

					imageControls.removeElement(imageControl);

				}
				continue;
			}

			imageControl.setImage(image);

			imageControls.removeElement(imageControl);
		}
	}
}
