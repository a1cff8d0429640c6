/*
 * Animates a view by turning it about the vertical axis, moving the angle linearly from a start
 * value to an end value while a given pivot point stays fixed on screen.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation
extends Animation
{
  private float fromDegrees;
  private float pivotX = 0.0F;
  private float pivotY = 0.0F;
  private float toDegrees;
  
  public Rotate3dAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY)
  {
    this.fromDegrees = fromDegrees;
    this.toDegrees = toDegrees;
    this.pivotX = pivotX;
    this.pivotY = pivotY;
  }
  
  // Rotates around the Y axis, centred on the pivot point
  protected void applyTransformation(float interpolatedTime, Transformation transformation)
  {
    // The angle is interpolated linearly, so from 0 to 90 degrees an interpolated time of 0.5
    // gives 45.
    float degrees = this.fromDegrees + (this.toDegrees - this.fromDegrees) * interpolatedTime;
    Matrix matrix = transformation.getMatrix();
    Camera camera = new Camera();
    camera.save();
    camera.rotateY(degrees);
    camera.getMatrix(matrix);
    camera.restore();
    // The pre-translation runs before the camera rotation and the post-translation runs after it,
    // which moves the pivot to the origin and back; without this pair the view would swing about
    // its top-left corner.
    matrix.preTranslate(-this.pivotX, -this.pivotY);
    matrix.postTranslate(this.pivotX, this.pivotY);
  }
}
