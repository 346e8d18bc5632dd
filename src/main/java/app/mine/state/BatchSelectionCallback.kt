package app.mine.state

/**
 * A list whose items can be selected together (see [DownloadActionTarget]).
 */
interface BatchSelectionCallback
