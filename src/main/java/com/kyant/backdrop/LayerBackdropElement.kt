/*
 * Wraps a Backdrop as a Compose modifier element. The element creates a LayerBackdropNode for it,
 * and on recomposition it passes the current backdrop to the existing node instead of building a
 * new one.
 */
package com.kyant.backdrop

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import backdrop.LayerBackdropNode

internal class LayerBackdropElement(val backdrop: Backdrop) : ModifierNodeElement<LayerBackdropNode>() {
    override fun create(): LayerBackdropNode {
        return LayerBackdropNode(backdrop)
    }

    override fun update(
        node: LayerBackdropNode,
    ) {
        node.setBackdrop(backdrop)
    }

    /**
     * Equality depends on the backdrop alone, and hashCode matches it, so Compose treats two
     * elements with equal backdrops as the same element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerBackdropElement) return false
        if (backdrop != other.backdrop) return false
        return true
    }

    override fun hashCode(): Int {
        return backdrop.hashCode()
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "layerBackdrop"
        properties["backdrop"] = backdrop
    }
}
