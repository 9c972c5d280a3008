/* Stand-in for the video player's native core (com.norvabex player SDK, a device-side host no registry serves): called members only. */
package com.norvabex.player.mctoplayer;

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
