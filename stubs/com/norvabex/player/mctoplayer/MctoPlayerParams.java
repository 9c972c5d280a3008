package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the native player core (a device-side host served by no registry): the core's start parameters.
 */
public class MctoPlayerParams {
    public String module_path_json;
    public String log_path_file;
    public String config_root_directory;
    public String data_root_directory;
    public String business_user;
    public int platform;
    public String platform_code;
    public boolean print_in_console;
    public String device_id;
    public int p1_id;
    public int p2_id;
    public long max_memory_size;
    public String extend_info;
}
