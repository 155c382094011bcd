/*
 * Builds an outline Path for a ShapeAppearanceModel inside a bounds rectangle. The first pass of
 * calculatePath handles the corners in the order top-right, bottom-right, bottom-left, top-left.
 * For each corner it builds a ShapePath, a matrix that places the corner at its bounds point with
 * a rotation, and a matrix that places the following edge at the corner's end. The second pass
 * appends each corner and then the edge to the next corner, and reports both to an optional
 * listener. Edges that overlap a corner are gathered separately and united into the outline at the
 * end. The scratch paths, matrices and arrays are fields reused on every call, so calls on one
 * instance must not overlap.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapeAppearancePathProvider;
import com.google.android.material.shape.ShapePath;

public final class ShapePathProvider {

  /**
   * Each array has one slot per corner index from 0 to 3, in the same corner order used throughout
   * calculatePath.
   */
  public final ShapePath[] cornerTreatments = new ShapePath[4];
  public final Matrix[] cornerMatrices = new Matrix[4];
  public final Matrix[] edgeMatrices = new Matrix[4];
  public final PointF cornerPoint = new PointF();
  public final Path edgePath = new Path();
  public final Path boundsPath = new Path();
  public final ShapePath shapePath = new ShapePath();
  public final float[] scratch = new float[2];
  public final float[] scratch2 = new float[2];
  public final Path singleEdgePath = new Path();
  public final Path cornerOutlinePath = new Path();
  /**
   * Set to true in the constructor; it gates the corner-overlap test in the second pass.
   */
  public final boolean edgeIntersectionCheckEnabled;

  public ShapePathProvider() {
    edgeIntersectionCheckEnabled = true;
    for (int i = 0; i < 4; i++) {
      cornerTreatments[i] = new ShapePath();
      cornerMatrices[i] = new Matrix();
      edgeMatrices[i] = new Matrix();
    }
  }

  public final void calculatePath(
          ShapeAppearanceModel shapeAppearanceModel,
          float interpolation,
          RectF bounds,
          ShapeAppearancePathProvider.PathListener pathListener,
          Path path) {
    // The output path and both helper paths are rewound so nothing from an earlier call remains;
    // boundsPath holds the bounds rectangle used to clip edges that overlap a corner.
    path.rewind();
    edgePath.rewind();
    boundsPath.rewind();
    boundsPath.addRect(bounds, Path.Direction.CW);
    // First pass: build every corner and the transforms of corners and edges.
    for (int index = 0; index < 4; index++) {
      CornerSize cornerSize;
      switch (index) {
        case 1:
          cornerSize = shapeAppearanceModel.getBottomRightCornerSize();
          break;
        case 2:
          cornerSize = shapeAppearanceModel.getBottomLeftCornerSize();
          break;
        case 3:
          cornerSize = shapeAppearanceModel.getTopLeftCornerSize();
          break;
        default:
          cornerSize = shapeAppearanceModel.getTopRightCornerSize();
      }
      CornerTreatment corner;
      switch (index) {
        case 1:
          corner = shapeAppearanceModel.getBottomRightCorner();
          break;
        case 2:
          corner = shapeAppearanceModel.getBottomLeftCorner();
          break;
        case 3:
          corner = shapeAppearanceModel.getTopLeftCorner();
          break;
        default:
          corner = shapeAppearanceModel.getTopRightCorner();
      }
      ShapePath cornerTreatment = cornerTreatments[index];
      // Each corner path is built as a 90 degree corner at the origin and is moved into place
      // later by its corner matrix.
      corner.getCornerPath(cornerTreatment, 90f, interpolation, cornerSize.getCornerSize(bounds));
      // The rotation is 90 degrees times the next index mod 4: top-right 90, bottom-right 180,
      // bottom-left 270, top-left 0.
      float edgeAngle = 90 * ((index + 1) % 4);
      cornerMatrices[index].reset();
      switch (index) {
        case 1:
          cornerPoint.set(bounds.right, bounds.bottom);
          break;
        case 2:
          cornerPoint.set(bounds.left, bounds.bottom);
          break;
        case 3:
          cornerPoint.set(bounds.left, bounds.top);
          break;
        default:
          cornerPoint.set(bounds.right, bounds.top);
      }
      cornerMatrices[index].setTranslate(cornerPoint.x, cornerPoint.y);
      cornerMatrices[index].preRotate(edgeAngle);
      // The corner's end point, mapped into view space, becomes the origin of the following edge,
      // which takes the same rotation.
      scratch[0] = cornerTreatments[index].endX;
      scratch[1] = cornerTreatments[index].endY;
      cornerMatrices[index].mapPoints(scratch);
      edgeMatrices[index].reset();
      edgeMatrices[index].setTranslate(scratch[0], scratch[1]);
      edgeMatrices[index].preRotate(edgeAngle);
    }
    // Second pass: draw each corner followed by the edge to the next corner.
    for (int index = 0; index < 4; index++) {
      scratch[0] = cornerTreatments[index].startX;
      scratch[1] = cornerTreatments[index].startY;
      cornerMatrices[index].mapPoints(scratch);
      // The first corner's start opens the contour; each later corner is joined by a straight line
      // from the end of the previous edge.
      if (index == 0) {
        path.moveTo(scratch[0], scratch[1]);
      } else {
        path.lineTo(scratch[0], scratch[1]);
      }
      cornerTreatments[index].applyToPath(cornerMatrices[index], path);
      if (pathListener != null) {
        // The listener copies the matrix and the operation list, because cornerMatrices and
        // cornerTreatment are overwritten on the next call.
        pathListener.onCornerPathCreated(cornerTreatments[index], cornerMatrices[index], index);
      }
      int rightCorner = (index + 1) % 4;
      scratch[0] = cornerTreatments[index].endX;
      scratch[1] = cornerTreatments[index].endY;
      cornerMatrices[index].mapPoints(scratch);
      scratch2[0] = cornerTreatments[rightCorner].startX;
      scratch2[1] = cornerTreatments[rightCorner].startY;
      cornerMatrices[rightCorner].mapPoints(scratch2);
      // The edge length is the mapped distance from this corner's end to the next corner's start,
      // shortened by 0.001 and clamped at zero; for example, points 100 apart give 99.999.
      float edgeLength = Math.max((float) Math.hypot(scratch[0] - scratch2[0], scratch[1] - scratch2[1]) - 0.001f, 0f);
      scratch[0] = cornerTreatments[index].endX;
      scratch[1] = cornerTreatments[index].endY;
      cornerMatrices[index].mapPoints(scratch);
      float boundsCenter;
      // The bottom and top edges (indices 1 and 3) measure the horizontal distance from the bounds
      // centre to the edge start; the right and left edges measure the vertical distance.
      switch (index) {
        case 1:
        case 3:
          boundsCenter = Math.abs(bounds.centerX() - scratch[0]);
          break;
        default:
          boundsCenter = Math.abs(bounds.centerY() - scratch[1]);
      }
      // The edge is generated from the origin heading at 270 degrees and then placed by the edge
      // matrix.
      shapePath.reset(0f, 0f, 270f, 0f);
      (index == 1 ? shapeAppearanceModel.getBottomEdge()
              : index == 2 ? shapeAppearanceModel.getLeftEdge()
              : index == 3 ? shapeAppearanceModel.getTopEdge()
              : shapeAppearanceModel.getRightEdge())
              .getEdgePath(edgeLength, boundsCenter, interpolation, shapePath);
      singleEdgePath.reset();
      shapePath.applyToPath(edgeMatrices[index], singleEdgePath);
      // The edge is tested against both the corner it starts from and the next corner.
      if (edgeIntersectionCheckEnabled
              && (isIntersectingCorner(singleEdgePath, index) || isIntersectingCorner(singleEdgePath, rightCorner))) {
        // Edges overlapping a corner go into a separate path that is united with the outline at the end.
        singleEdgePath.op(singleEdgePath, boundsPath, Path.Op.DIFFERENCE);
        scratch[0] = shapePath.startX;
        scratch[1] = shapePath.startY;
        edgeMatrices[index].mapPoints(scratch);
        // Starts a new contour in edgePath at the edge's mapped start point.
        edgePath.moveTo(scratch[0], scratch[1]);
        shapePath.applyToPath(edgeMatrices[index], edgePath);
      } else {
        shapePath.applyToPath(edgeMatrices[index], path);
      }

      if (pathListener != null) {
        pathListener.onEdgePathCreated(shapePath, edgeMatrices[index], index);
      }
    }
    // Both paths are closed, and edgePath is united into the outline only when some edge was
    // routed into it.
    path.close();
    edgePath.close();
    if (!edgePath.isEmpty()) {
      path.op(edgePath, Path.Op.UNION);
    }
  }

  /**
   * Intersects the corner's outline with edgePath; the caller's path is left unchanged.
   */
  public final boolean isIntersectingCorner(Path edgePath, int cornerIx) {
    // Uses the cornerOutlinePath field as scratch and writes bounds three times, so only the
    // bounds of the intersection decide the result.
    cornerOutlinePath.reset();
    cornerTreatments[cornerIx].applyToPath(cornerMatrices[cornerIx], cornerOutlinePath);
    RectF bounds = new RectF();
    edgePath.computeBounds(bounds, true);
    cornerOutlinePath.computeBounds(bounds, true);
    cornerOutlinePath.op(edgePath, Path.Op.INTERSECT);
    cornerOutlinePath.computeBounds(bounds, true);
    return !bounds.isEmpty() || bounds.width() > 1f && bounds.height() > 1f;
  }

  /**
   * A shared instance, created when InstanceHolder is first accessed, through class
   * initialization.
   */
  public static final class InstanceHolder {
    public static final ShapePathProvider INSTANCE = new ShapePathProvider();
  }
}
