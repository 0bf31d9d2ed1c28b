/*
 * Describes a resource's detail page as a flat set of public fields plus nested value types for
 * its owner, schedule, sections, choice items, menu items and tags. The constructor passes id,
 * type and pageId to Resource and copies the rest into fields. The nested types hold data and
 * answer simple flag checks, where a flag counts as set only at one exact value.
 * MenuItem.buildMenuItems is the one place that reads application state, building a menu from the
 * current settings and session.
 */
package com.bravano.vvportal.resource;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.user.UserSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResourceDetail extends Resource {
    public int displayMode = 1;
    public String label;
    public int category;
    public String summary;
    public Owner owner;
    public Schedule schedule;
    public List<Section> sections;
    public String caption;
    public int stage;
    /**
     * Filled from the constructor's choices parameter.
     */
    public List<ChoiceItem> options;
    public int rating;
    public int height;
    public int pageCount;
    public int width;
    public String authorName;
    public String publisher;
    public String edition;
    public int count;
    public String description;
    public List<MenuItem> menuItems;
    public int typeId;
    public String title;
    public String subtitle;
    public String coverUrl;
    public String code;
    public int level;
    public int state;
    public int mode;
    public int flags;
    public int order;
    public String note;
    public String extra;
    public int total;
    public int position;
    public String info;
    public String detail;
    public int grade;
    public String remark;
    public int priority;
    public String source;
    public int rank;
    public int weight;
    public int score;
    public int size;
    public int span;
    public String keywords;
    public int progress;
    public List<Tag> tags;

    // the fourth parameter is accepted but not stored
    public ResourceDetail(long id, int type, JSONObject pageId, int ignored, int state, int mode, int flags, int order, String note, String extra, int total, int position,
                          String info, String detail, int grade, String remark, int priority, String source, int rank, int weight, int score, int size, int span, String keywords,
                          int progress, List<Tag> tags, int displayMode, String label, int category, String summary, Owner owner, Schedule schedule, List<Section> sections, String caption,
                          int stage, List<ChoiceItem> choices, int rating, int height, int pageCount, int width, String authorName, String publisher, String edition, int count, String description,
                          List<MenuItem> menuItems, int typeId, String title, String subtitle, String coverUrl, String code, int level) {
        // The parameter list and the assignments below run in different orders, so callers must
        // match the declared positions. Two int or two String arguments swapped by mistake still
        // compile.
        super(id, type, pageId);
        this.level = level;
        this.code = code;
        this.typeId = typeId;
        this.title = title;
        this.subtitle = subtitle;
        this.coverUrl = coverUrl;
        this.menuItems = menuItems;
        this.description = description;
        this.count = count;
        this.authorName = authorName;
        this.publisher = publisher;
        this.edition = edition;
        this.pageCount = pageCount;
        this.width = width;
        this.height = height;
        this.rating = rating;
        this.state = state;
        this.mode = mode;
        this.flags = flags;
        this.order = order;
        this.note = note;
        this.extra = extra;
        this.total = total;
        this.position = position;
        this.info = info;
        this.detail = detail;
        this.grade = grade;
        this.remark = remark;
        this.priority = priority;
        this.source = source;
        this.rank = rank;
        this.weight = weight;
        this.score = score;
        this.size = size;
        this.span = span;
        this.keywords = keywords;
        this.progress = progress;
        this.tags = tags;
        this.displayMode = displayMode;
        this.label = label;
        this.category = category;
        this.summary = summary;
        this.owner = owner;
        this.schedule = schedule;
        this.sections = sections;
        this.caption = caption;
        this.stage = stage;
        // Of the fields set here, options is the only one whose name differs from its parameter.
        this.options = choices;
    }


    public static class Owner {
        public String ownerName;
        public String ownerAvatar;
        public String ownerCode;

        public Owner(String name, String avatar, String code) {
            this.ownerName = name;
            this.ownerAvatar = avatar;
            this.ownerCode = code;
        }
    }

    public static class Schedule {
        public int dayOfWeek;
        public int startHour;
        public long timestamp;

        public Schedule(int dayOfWeek, int startHour, long timestamp) {
            this.dayOfWeek = dayOfWeek;
            this.startHour = startHour;
            this.timestamp = timestamp;
        }
    }

    public static class Tag {
        public int kind;
        public String label;

        /**
         * Leaves kind at 0, which matches none of the four checks below.
         */
        public Tag() {
        }

        /**
         * Only the type and label are kept. The category and level arguments are accepted but not
         * stored.
         */
        public Tag(int typeId, String label, int categoryId, int levelId) {
            this.kind = typeId;
            this.label = label;
        }

        /**
         * Kind codes are exact matches: 6 answers video, 3 audio, 4 document and 1 image. Any
         * other kind answers false to all four.
         */
        public boolean isVideo() {
            return kind == 6;
        }

        public boolean isAudio() {
            return kind == 3;
        }

        public boolean isDocument() {
            return kind == 4;
        }

        public boolean isImage() {
            return kind == 1;
        }

    }

    /**
     * Serializable, like its nested Contact, so a whole section including its contact can be
     * written by Java serialization.
     */
    public static class Section implements Serializable {
        public String name;
        public Contact contact;
        public long updatedAt;
        public int free;
        public int locked;
        public int hidden;
        public String description;
        public int sortIndex;

        /**
         * Leaves every field at its default, for code that fills fields one by one.
         */
        public Section() {
        }

        public Section(String name, Contact contact, long updatedAt, int free, int locked, int hidden, String description, int sortIndex) {
            this.name = name;
            this.contact = contact;
            this.updatedAt = updatedAt;
            this.free = free;
            this.locked = locked;
            this.hidden = hidden;
            this.description = description;
            this.sortIndex = sortIndex;
        }

        /**
         * Each flag is true only at exactly 1, so 0, 2 or a negative value all read as false.
         */
        public boolean isFree() {
            return free == 1;
        }

        public boolean isLocked() {
            return locked == 1;
        }

        public boolean isHidden() {
            return hidden == 1;
        }

        public static class Contact implements Serializable {
            public String name;
            public String phone;
            public String email;

            public Contact(String name, String phone, String email) {
                this.name = name;
                this.phone = phone;
                this.email = email;
            }
        }
    }

    public static class ChoiceItem {
        public int id;
        public String name;
        public int kind;
        public int score;
        public int enabled;
        /**
         * validity, section and range hold nested TimeLimit, Bounds and Span values. They stay
         * null when the no-argument constructor is used.
         */
        public TimeLimit validity;
        public Bounds section;
        public Span range;
        public String text;

        public ChoiceItem() {
        }

        /**
         * Parameters map by position, not by name. toggle fills kind, lighter fills score, status
         * fills enabled, expiry fills validity, bounds fills section, seek fills range and body
         * fills text.
         */
        public ChoiceItem(int id, String name, int toggle, int lighter, int status, TimeLimit expiry, Bounds bounds, Span seek, String body) {
            this.id = id;
            this.name = name;
            this.kind = toggle;
            this.score = lighter;
            this.enabled = status;
            this.validity = expiry;
            this.section = bounds;
            this.range = seek;
            this.text = body;
        }

        public boolean isEnabled() {
            return enabled == 1;
        }

        /**
         * True for exactly four kind codes, 7, 9, 11 and 13, so kind 8 or 12 returns false.
         */
        public boolean isSpecialType() {
            return kind == 7 || kind == 9 || kind == 11 || kind == 13;
        }

        public static class Bounds {
            public int min;
            public int max;

            public Bounds(int bottom, int top) {
                this.min = bottom;
                this.max = top;
            }
        }

        public static class Span {
            public int start;
            public int end;

            public Span(int start, int end) {
                this.start = start;
                this.end = end;
            }
        }

        public static class TimeLimit {
            public int type;
            public long startEpoch;
            public long endEpoch;

            public TimeLimit(int kind, long initial, long target) {
                this.type = kind;
                this.startEpoch = initial;
                this.endEpoch = target;
            }

            // start and end are epoch seconds
            public boolean isWithinWindow() {
                // Milliseconds are divided by 1000 so the clock matches the stored seconds.
                long now = System.currentTimeMillis() / 1000;
                // Both ends are inclusive, and any negative bound or reversed window fails. With
                // start 100 and end 200, now 200 passes and now 201 fails. Start 300 with end 200
                // fails at any time.
                return startEpoch >= 0 && endEpoch >= 0
                        && endEpoch >= startEpoch && now >= startEpoch && now <= endEpoch;
            }

            /**
             * Only type 2 counts, and every other type answers false.
             */
            public boolean isFixedDuration() {
                return type == 2;
            }
        }
    }

    public static class MenuItem {
        public int id;
        public String label;
        public int badge;
        public String route;

        public MenuItem(int id, String label, int badge, String route) {
            this.id = id;
            this.label = label;
            this.badge = badge;
            this.route = route;
        }

        /**
         * Builds a new list on each call from the application's settings and session, so the
         * result reflects the state at that moment. Insertion order sets the order of the items in
         * the list.
         */
        public static List<MenuItem> buildMenuItems() {
            List<MenuItem> items = new ArrayList<>();

            // Role 9 puts item 9 at the very front, ahead of the fixed items 1 and 6.
            if (BaseApplication.instance.settings.role == 9)
                items.add(new MenuItem(9, BaseApplication.instance.getString(R.string.sts_15047), 0, null));

            items.add(new MenuItem(1, BaseApplication.instance.getString(R.string.sts_15042), 0, null));
            items.add(new MenuItem(6, BaseApplication.instance.getString(R.string.sts_15024), 0, null));

            // Item 3 appears only when classroomEnabled is exactly 1, between item 6 and the fixed
            // items 4 and 2.
            if (BaseApplication.instance.settings.classroomEnabled == 1)
                items.add(new MenuItem(3, BaseApplication.instance.getString(R.string.detail_classroom), 0, null));

            items.add(new MenuItem(4,  BaseApplication.instance.getString(R.string.sts_16006), 0, null));
            items.add(new MenuItem(2, BaseApplication.instance.getString(R.string.sts_15044), 0, null));

            UserSession session = BaseApplication.instance.session;
            // Item 5 needs a session object that is also valid, and a null session simply leaves
            // the item out.
            if (session != null && session.isValid())
                items.add(new MenuItem(5, BaseApplication.instance.getString(R.string.sts_15049), 0, null));
            // Items 12, 13 and 11 follow in that order, each gated by its own setting, so several
            // can appear together. For example, a guest with points enabled gets 12 then 13 before
            // 14.
            if (BaseApplication.instance.settings.pointsEnabled == 1)
                items.add(new MenuItem(12, BaseApplication.instance.getString(R.string.sts_15050), 0, null));

            if (BaseApplication.instance.settings.isGuest())
                items.add(new MenuItem(13, BaseApplication.instance.getString(R.string.sts_15051), 0, null));

            if (BaseApplication.instance.settings.isStudent())
                items.add(new MenuItem(11, BaseApplication.instance.getString(R.string.my_classroom), 0, null));

            // Item 14 is added unconditionally and is always last.
            items.add(new MenuItem(14, BaseApplication.instance.getString(R.string.feedback), 0, null));
            return items;
        }
    }
}
