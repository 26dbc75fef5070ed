/*
 * Accepts directory entries whose names end with Constants.IMAGE_SUFFIX, so countFrames counts
 * only frame images.
 */
package org.fz.download;

import java.io.File;
import java.io.FilenameFilter;

class FrameFileFilter implements FilenameFilter
{
  final FrameAnimationLoader owner;

  FrameFileFilter(FrameAnimationLoader owner)
  {
    this.owner = owner;
  }

  @Override
  public boolean accept(File dir, String name)
  {
    return name.endsWith(Constants.IMAGE_SUFFIX);
  }
}
