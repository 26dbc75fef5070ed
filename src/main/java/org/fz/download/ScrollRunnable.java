/*
 * Moves the revealer's owner to the right screen edge, centred vertically, then plays its sprite
 * animation with that edge's gravity. A screen height of 800 with a sprite height of 100 gives y =
 * 350.
 */
package org.fz.download;

class ScrollRunnable
  implements Runnable
{
  final AnimationRevealer target;

  ScrollRunnable(AnimationRevealer target)
  {
    this.target = target;
  }

  @Override
  public void run()
  {
    this.target.owner.moveTo(this.target.owner.screenWidth, this.target.owner.screenHeight / 2 - this.target.owner.spriteHeight / 2);
    this.target.owner.playSpriteAnimation(this.target.owner.getEdgeGravity((float) this.target.owner.screenWidth));
  }
}
