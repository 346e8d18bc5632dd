/*
 * Defines a Compose shape whose right side slants from the top-right corner of the bounds down to
 * notchHeight pixels left of the bottom-right corner, with the other corners rounded.
 * createOutline traces the path clockwise from the left edge: top-left arc, top edge, a curve onto
 * the slant, the slant, a curve onto the bottom edge, the bottom-left arc, then close() draws the
 * left edge back up. All five values are used as raw pixels, not scaled by density.
 */
package app.effects

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.sqrt

/**
 * A radius of 0 or below gives a sharp corner; notchHeight is the horizontal inset of the slant's
 * lower end.
 */
class NotchedCornerShape(
    val topLeft: Float = 20f,
    val topRight: Float = 30f,
    val bottomRight: Float = 20f,
    val bottomLeft: Float = 20f,
    val notchHeight: Float = 30f,
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val path = Path().apply {
            val topLeftRadius = topLeft
            val topRightRadius = topRight
            val bottomRightRadius = bottomRight
            val bottomLeftRadius = bottomLeft
            val btnHeightRadius = notchHeight

            // Top-left corner
            val topLeftCorner = Offset(0f, 0f)
            val topRightCorner = Offset(size.width, 0f)

            // Notch start (diagonal start)
            val diagonalStartPoint = Offset(
                x = size.width - btnHeightRadius,
                y = size.height,
            )

            // bottom-left corner
            val bottomLeftCorner = Offset(
                x = 0f,
                y = size.height,
            )

            // Calculate the direction and length of the diagonal edge
            val diagonalEdge = diagonalStartPoint - topRightCorner
            // For a 100 × 50 shape with notchHeight 30, the slant runs from (100, 0) to (70, 50):
            // the edge is (-30, 50), its length about 58.31 and its unit vector about (-0.514,
            // 0.857). The length is zero only when notchHeight and the height are both zero, and
            // then the unit vector is not finite.
            val diagonalLength = sqrt(
                x = diagonalEdge.x * diagonalEdge.x + diagonalEdge.y * diagonalEdge.y,
            )
            val unitVectorAlongDiagonal = diagonalEdge / diagonalLength

            // Direction pointing back along the diagonal, towards the top-right corner
            val curveDirection = Offset(
                x = -unitVectorAlongDiagonal.x,
                y = -unitVectorAlongDiagonal.y,
            )

            // Rounded top-left corner
            if (topLeftRadius > 0) {
                // The arc's bounding square has side 2 × radius; starting at 180° from its left
                // point and sweeping 90° ends at (radius, 0) on the top edge, and this moveTo puts
                // the pen exactly where the arc begins.
                moveTo(topLeftCorner.x, topLeftCorner.y + topLeftRadius)
                arcTo(
                    rect = Rect(
                        left = topLeftCorner.x,
                        top = topLeftCorner.y,
                        right = topLeftCorner.x + 2 * topLeftRadius,
                        bottom = topLeftCorner.y + 2 * topLeftRadius,
                    ),
                    startAngleDegrees = 180f,
                    sweepAngleDegrees = 90f,
                    forceMoveTo = false,
                )
            } else {
                moveTo(topLeftCorner.x, topLeftCorner.y)
            }

            // Top edge to top-right corner
            if (topRightRadius > 0) {
                // Left side of top-right corner
                lineTo(
                    x = topRightCorner.x - topRightRadius,
                    y = topRightCorner.y,
                )

                // Rounded top-right corner, ending on the diagonal
                val topCurveX = topRightCorner.x + unitVectorAlongDiagonal.x * topRightRadius
                val topCurveY = topRightCorner.y + unitVectorAlongDiagonal.y * topRightRadius
                // The corner is a quadratic curve with the true corner as control point, not a
                // circular arc; in the example a topRight of 30 ends it at about (84.6, 25.7), 30
                // pixels down the slant.
                quadraticBezierTo(
                    x1 = topRightCorner.x,
                    y1 = topRightCorner.y,
                    x2 = topCurveX,
                    y2 = topCurveY,
                )
            } else {
                lineTo(topRightCorner.x, topRightCorner.y)
            }

            // Diagonal edge
            when {
                (bottomRightRadius > 0) -> {
                    // Stop on the diagonal before the bottom-right corner
                    val diagonalStart = Offset(
                        x = diagonalStartPoint.x + curveDirection.x * bottomRightRadius,
                        y = diagonalStartPoint.y + curveDirection.y * bottomRightRadius,
                    )

                    // End on the bottom edge after the corner
                    val diagonalEnd = Offset(
                        x = diagonalStartPoint.x - bottomRightRadius,
                        y = diagonalStartPoint.y
                    )
                    // The pen stops bottomRight short of the slant's end, about (80.3, 32.9) for
                    // radius 20 in the example, and the curve then ends at (50, 50) on the bottom
                    // edge. topRight plus bottomRight must stay below the slant's length, or the
                    // two curves overlap.
                    lineTo(
                        x = diagonalStart.x,
                        y = diagonalStart.y
                    )


                    // Rounded bottom-right corner (at end of diagonal)
                    quadraticBezierTo(
                        x1 = diagonalStartPoint.x,
                        y1 = diagonalStartPoint.y,
                        x2 = diagonalEnd.x,
                        y2 = diagonalEnd.y,
                    )


                }

                else -> {
                    // Standard diagonal edge
                    lineTo(
                        x = diagonalStartPoint.x,
                        y = diagonalStartPoint.y,
                    )
                }
            }


            // Bottom edge to bottom-left corner
            if (bottomLeftRadius > 0) {
                // Bottom side of bottom-left corner start
                lineTo(
                    x = bottomLeftCorner.x + bottomLeftRadius,
                    y = bottomLeftCorner.y,
                )

                // Rounded bottom-left corner
                arcTo(
                    rect = Rect(
                        left = bottomLeftCorner.x,
                        top = bottomLeftCorner.y - 2 * bottomLeftRadius,
                        right = bottomLeftCorner.x + 2 * bottomLeftRadius,
                        bottom = bottomLeftCorner.y,
                    ),
                    startAngleDegrees = 90f,
                    sweepAngleDegrees = 90f,
                    forceMoveTo = false,
                )
            } else {
                lineTo(
                    bottomLeftCorner.x,
                    bottomLeftCorner.y,
                )
            }

            // Closing adds the straight left edge back to the first point, (0, topLeft) or (0, 0).
            close()
        }
        // Outline.Generic is used because a path with a slanted side and curves fits neither a
        // Rectangle nor a Rounded outline.
        return Outline.Generic(path)
    }
}
