package org.fz.download;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts only names that end with the image suffix, so other files are left out of the frame
 * count.
 */
class FrameFileFilter implements FilenameFilter
{
  final FrameAnimationLoader owner;

  FrameFileFilter(FrameAnimationLoader paramFrameAnimationLoader)
  {
    this.owner = paramFrameAnimationLoader;
  }

  @Override
  public boolean accept(File paramFile, String paramString)
  {
    return paramString.endsWith(Constants.IMAGE_SUFFIX);
  }
}
