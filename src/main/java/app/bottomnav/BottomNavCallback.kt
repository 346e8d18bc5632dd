package app.bottomnav

/**
 * The screen that holds the main page's bottom navigation, handed by the short-video feed to its
 * cards.
 */
interface BottomNavCallback
