package com.iqiyi.video.download.recom.db.config;

/**
 * The database settings a file downloader and its tasks are built with. The tasks of this app are
 * not kept in a database (no task sets supportDB), so it carries none yet.
 */
public class RecomDbConfig {
}
