package tv.mirada.iris.screens.tvepg

/**
 * What the guide grid draws: its channels with their events, and the time span they cover in
 * minutes (the current minute, where the span starts and how long it lasts).
 */
interface EPGData {
    val nowMinute: Int
    val durationMinutes: Int
    val channels: List<EPGChannel>
    val startMinute: Int
}
