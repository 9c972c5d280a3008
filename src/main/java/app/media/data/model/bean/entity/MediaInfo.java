/*
 * Holds one media entry as a set of private fields that can only be read through getters; nothing
 * outside the nested MediaInfoBuilder can write them. A caller makes a builder, chains with*
 * calls, and finishes with build(). Each with* call overwrites one field on the builder's single
 * instance and returns the builder itself.
 */
package app.media.data.model.bean.entity;

/**
 * 数据模型
 */
public class MediaInfo {

    /**
     * Most string fields start as an empty string, so their getters return "" rather than null
     * when the builder never sets them. Passing null to a with* method still replaces that default
     * with null.
     */
    private String cover = "";
    private String description = "";
    private String title = "";
    private String region = "";
    private String version = "";
    private String flag = "";
    /**
     * The only primitive field; it stays 0 unless withCount is called.
     */
    private int count;
    private String kind = "";
    private String category = "";
    private String rank = "";
    private String subtitle = "";
    private String status = "";
    private String image = "";
    private String link = "";
    private String size = "";
    private String imageUrl = "";
    private String label = "";
    private String ratio = "";
    /**
     * Unlike most fields, source starts as null, as do position, key, tag, level, note and extra;
     * their getters return null until the builder sets them.
     */
    private String source;
    /**
     * type, sort and sortOrder default to the string "0" rather than an empty string.
     */
    private String type = "0";
    private String sort = "0";
    private String position;
    private String sortOrder = "0";
    private String key;
    private String badge = "";
    private String code = "";
    private String author = "";
    private String publishTime = "";
    private String duration = "";
    private String platform = "";
    private String tag;

    private String level;
    private String note;
    private String extra;

    public String getCover() {
        return cover;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getRegion() {
        return region;
    }

    public String getVersion() {
        return version;
    }

    public String getFlag() {
        return flag;
    }

    public String getKind() {
        return kind;
    }

    public String getCategory() {
        return category;
    }

    public String getRank() {
        return rank;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getStatus() {
        return status;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getSize() {
        return size;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public String getRatio() {
        return ratio;
    }

    public String getType() {
        return type;
    }

    public String getSort() {
        return sort;
    }

    public String getPosition() {
        return position;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getKey() {
        return key;
    }

    public String getBadge() {
        return badge;
    }

    public String getCode() {
        return code;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getPlatform() {
        return platform;
    }

    public String getLevel() {
        return level;
    }

    public String getNote() {
        return note;
    }

    public String getExtra() {
        return extra;
    }

    public String getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }


    /**
     * Gives an instance holding every default above. The class has no setters, so only
     * MediaInfoBuilder, which reaches the private fields directly, can change it afterwards.
     */
    public MediaInfo() {

    }

    /**
     * Each builder owns exactly one MediaInfo, created together with the builder. Every with* call
     * writes straight into that object instead of collecting values for later.
     */
    public static final class MediaInfoBuilder {
        private MediaInfo info = new MediaInfo();

        public MediaInfoBuilder() {
        }

        /**
         * Each with* method stores its argument as is, without trimming or null checks, so
         * withCover(null) makes getCover() return null.
         */
        public MediaInfoBuilder withCover(String cover) {
            this.info.cover = cover;
            return this;
        }

        public MediaInfoBuilder withImageUrl(String imageUrl) {
            this.info.imageUrl = imageUrl;
            return this;
        }

        public MediaInfoBuilder withDescription(String description) {
            this.info.description = description;
            return this;
        }

        public MediaInfoBuilder withTitle(String title) {
            this.info.title = title;
            return this;
        }

        public MediaInfoBuilder withRegion(String region) {
            this.info.region = region;
            return this;
        }

        public MediaInfoBuilder withVersion(String version) {
            this.info.version = version;
            return this;
        }

        public MediaInfoBuilder withFlag(String flag) {
            this.info.flag = flag;
            return this;
        }

        public MediaInfoBuilder withCount(int count) {
            this.info.count = count;
            return this;
        }

        public MediaInfoBuilder withKind(String kind) {
            this.info.kind = kind;
            return this;
        }

        public MediaInfoBuilder withCategory(String category) {
            this.info.category = category;
            return this;
        }

        public MediaInfoBuilder withRank(String rank) {
            this.info.rank = rank;
            return this;
        }

        public MediaInfoBuilder withSubtitle(String subtitle) {
            this.info.subtitle = subtitle;
            return this;
        }

        public MediaInfoBuilder withStatus(String status) {
            this.info.status = status;
            return this;
        }

        public MediaInfoBuilder withImage(String image) {
            this.info.image = image;
            return this;
        }


        public MediaInfoBuilder withLink(String link) {
            this.info.link = link;
            return this;
        }

        public MediaInfoBuilder withSize(String size) {
            this.info.size = size;
            return this;
        }


        public MediaInfoBuilder withLabel(String label) {
            this.info.label = label;
            return this;
        }


        public MediaInfoBuilder withRatio(String ratio) {
            this.info.ratio = ratio;
            return this;
        }

        /**
         * Replaces the "0" default with any string; nothing checks that the value is numeric.
         */
        public MediaInfoBuilder withType(String type) {
            this.info.type = type;
            return this;

        }

        public MediaInfoBuilder withSort(String sort) {
            this.info.sort = sort;
            return this;

        }

        public MediaInfoBuilder withPosition(String position) {
            this.info.position = position;
            return this;

        }

        public MediaInfoBuilder withSortOrder(String sortOrder) {
            this.info.sortOrder = sortOrder;
            return this;
        }

        public MediaInfoBuilder withKey(String key) {
            this.info.key = key;
            return this;
        }

        public MediaInfoBuilder withBadge(String badge) {
            this.info.badge = badge;
            return this;
        }

        public MediaInfoBuilder withCode(String code) {
            this.info.code = code;
            return this;
        }

        public MediaInfoBuilder withSource(String source) {
            this.info.source = source;
            return this;
        }

        public MediaInfoBuilder withAuthor(String author) {
            this.info.author = author;
            return this;
        }

        public MediaInfoBuilder withPublishTime(String publishTime) {
            this.info.publishTime = publishTime;
            return this;
        }

        public MediaInfoBuilder withDuration(String duration) {
            this.info.duration = duration;
            return this;
        }

        public MediaInfoBuilder withPlatform(String platform) {
            this.info.platform = platform;
            return this;
        }

        public MediaInfoBuilder withTag(String tag) {
            this.info.tag = tag;
            return this;

        }

        public MediaInfoBuilder withLevel(String level) {
            this.info.level = level;
            return this;
        }

        public MediaInfoBuilder withNote(String note) {
            this.info.note = note;
            return this;
        }

        public MediaInfoBuilder withExtra(String extra) {
            this.info.extra = extra;
            return this;
        }

        /**
         * Returns the same instance the builder has been writing to, not a copy. Calling build()
         * twice yields one object, and any with* call after build() changes the object already
         * handed out. Use a new builder for each independent MediaInfo.
         */
        public MediaInfo build() {
            if (info == null) {
                info = new MediaInfo();
            }
            return info;
        }
    }
}
