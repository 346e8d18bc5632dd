/*
 * Defines a Compose shape whose left side slants from the bottom-left corner of the bounds up to
 * notchHeight pixels right of the top-left corner, with all four corners rounded. createOutline
 * starts on the slant just below its top, curves onto the top edge, runs clockwise through the
 * top-right and bottom-right arcs and along the bottom edge, curves onto the slant at the bottom,
 * and close() draws the rest of the slant back to the start. Radii and notchHeight are raw pixels.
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
 * A radius of 0 or below makes that corner sharp.
 */
class TabbedCornerShape(
    val topLeft: Float = 20f,
    val topRight: Float = 20f,
    val bottomRight: Float = 20f,
    val bottomLeft: Float = 30f,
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

            // Top-left corner
            val topLeftCorner = Offset(notchHeight, 0f)
            // Both right-hand corners are circular arcs in a 2 × radius square: top-right sweeps
            // from -90° (top point) to 0° (right point), bottom-right from 0° to 90° (bottom
            // point), so each begins where the preceding lineTo ended.
            val topRightCorner = Offset(size.width, 0f)

            // bottom-right corner
            val bottomRightCorner = Offset(
                x = size.width,
                y = size.height,
            )

            // bottom-left corner
            val bottomLeftCorner = Offset(
                x = 0f,
                y = size.height,
            )

            // Calculate the direction and length of the diagonal edge
            val diagonalEdge = topLeftCorner - bottomLeftCorner
            // For a 100 × 50 shape with notchHeight 30, the slant runs from (0, 50) to (30, 0):
            // the edge is (30, -50), its length about 58.31 and its unit vector about (0.514,
            // -0.857), pointing up the slant.
            val diagonalLength = sqrt(
                x = diagonalEdge.x * diagonalEdge.x + diagonalEdge.y * diagonalEdge.y,
            )
            val unitVectorAlongDiagonal = diagonalEdge / diagonalLength

            // Direction pointing back along the diagonal, towards the bottom-left corner
            val curveDirection = Offset(
                x = -unitVectorAlongDiagonal.x,
                y = -unitVectorAlongDiagonal.y,
            )


            // Rounded top-left corner (at end of diagonal)
            if (topLeftRadius > 0) {
                // Start on the diagonal below the top-left corner
                val diagonalStart = Offset(
                    x = topLeftCorner.x + curveDirection.x * topLeftRadius,
                    y = topLeftCorner.y + curveDirection.y * topLeftRadius,
                )

                // End on the top edge after the corner
                val diagonalEnd = Offset(
                    x = topLeftCorner.x + topLeftRadius,
                    y = topLeftCorner.y
                )

                // With topLeft 20 in the example, the pen starts at about (19.7, 17.1) on the
                // slant, and the curve, using the slant's top as control point, ends at (50, 0).
                moveTo(
                    x = diagonalStart.x,
                    y = diagonalStart.y,
                )

                // Rounded top-left corner (at end of diagonal)
                quadraticBezierTo(
                    x1 = topLeftCorner.x,
                    y1 = topLeftCorner.y,
                    x2 = diagonalEnd.x,
                    y2 = diagonalEnd.y,
                )


            } else {
                // Without a top-left radius, the path begins at the slant's top point,
                // (notchHeight, 0).
                moveTo(topLeftCorner.x, topLeftCorner.y)
            }

            // Top edge to top-right corner
            if (topRightRadius > 0) {
                // Top side of top-right corner start
                lineTo(
                    x = topRightCorner.x - topRightRadius,
                    y = topRightCorner.y,
                )

                // Rounded top-right corner
                arcTo(
                    rect = Rect(
                        left = topRightCorner.x - 2 * topRightRadius,
                        top = topRightCorner.y,
                        right = topRightCorner.x,
                        bottom = topRightCorner.y + 2 * topRightRadius,
                    ),
                    startAngleDegrees = -90f,
                    sweepAngleDegrees = 90f,
                    forceMoveTo = false,
                )
            } else {
                lineTo(topRightCorner.x, topRightCorner.y)
            }


            // Right edge to bottom-right corner
            if (bottomRightRadius > 0) {
                // Right side of bottom-right corner start
                lineTo(
                    x = bottomRightCorner.x,
                    y = bottomRightCorner.y - bottomRightRadius,
                )

                // Rounded bottom-right corner
                arcTo(
                    rect = Rect(
                        left = bottomRightCorner.x - 2 * bottomRightRadius,
                        top = bottomRightCorner.y - 2 * bottomRightRadius,
                        right = bottomRightCorner.x,
                        bottom = bottomRightCorner.y,
                    ),
                    startAngleDegrees = 0f,
                    sweepAngleDegrees = 90f,
                    forceMoveTo = false,
                )
            } else {
                lineTo(bottomRightCorner.x, bottomRightCorner.y)
            }

            // Bottom edge to bottom-left corner
            if (bottomLeftRadius > 0) {
                // Bottom side of bottom-left corner start
                lineTo(
                    x = bottomLeftCorner.x + bottomLeftRadius,
                    y = bottomLeftCorner.y,
                )

                // End on the diagonal above the bottom-left corner
                val bottomRightRadiusEnd = Offset(
                    x = bottomLeftCorner.x + unitVectorAlongDiagonal.x * bottomLeftRadius,
                    y = bottomLeftCorner.y + unitVectorAlongDiagonal.y * bottomLeftRadius,
                )

                // Rounded bottom-left corner
                quadraticBezierTo(
                    x1 = bottomLeftCorner.x,
                    y1 = bottomLeftCorner.y,
                    x2 = bottomRightRadiusEnd.x,
                    y2 = bottomRightRadiusEnd.y,
                )

            } else {
                lineTo(bottomLeftCorner.x, bottomLeftCorner.y)
            }

            // close() draws the remaining slant from the bottom-left curve's end, about (15.4,
            // 24.3) for bottomLeft 30 in the example, up to the start point. topLeft plus
            // bottomLeft must stay below the slant's length, or the two curves overlap.
            close()
        }
        // Outline.Generic is used because a path with a slanted side and curves fits neither a
        // Rectangle nor a Rounded outline.
        return Outline.Generic(path)
    }
}
