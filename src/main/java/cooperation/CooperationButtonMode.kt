package cooperation

/**
 * How the Mine tab's creator-cooperation entry shows: its icon alone, or the icon with its label.
 */
enum class CooperationButtonMode {
    /**
     * Icon only; ImageText shows the icon with its label.
     */
    Image,
    ImageText,
}
