/*
 * Maps weather condition codes such as "d_113" or "n_179" to the name of a still icon and, for
 * animated conditions, the name of an animation. findEntry builds the table on its first real
 * lookup by calling populate, then scans it for an exact code match, and returns null for a null,
 * empty or unknown code. Most codes come in d_ and n_ pairs, where the n_ entry usually names
 * night variants of the images. Many codes share one animation and icon, so dozens of codes fall
 * onto a handful of pictures.
 */
package com.jalrira.cihan.darkskyweather;

import java.util.ArrayList;
import java.util.List;

public class WeatherIconCatalog {
    /**
     * Null until the first lookup with a non-empty name. findEntry rebuilds it whenever it is null
     * or empty, so the table is filled once and then reused.
     */
    private List<WeatherIconEntry> entries;

    /**
     * Returns the first entry whose code equals name exactly, case included. For example "d_182"
     * gives the entry with animation anim_d_182 and icon cloudy_with_sleet_1, while "D_182" and
     * "n_264" give null. Each call walks the list from the start, comparing against all 55 entries
     * in the worst case.
     */
    public WeatherIconEntry findEntry(String name) {
        // Null or empty names return at once, before the table is built, so such calls never
        // trigger populate.
        if (name == null || name.isEmpty()) {
            return null;
        }

        // The catalog is built lazily on first lookup
        if (this.entries == null || this.entries.size() == 0)
            populate();

        // Only a guard: populate always leaves a list in place before this point.
        if (this.entries != null) {
            for (int i = 0; i < this.entries.size(); i++) {
                // The entry's code is on the left of equals. Every entry populate adds has a code
                // set, so this never calls equals on null.
                if (this.entries.get(i).getCode().equals(name)) {
                    return this.entries.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Replaces any existing list with a new one and appends entries in a fixed order. Because
     * findEntry returns the first match, a code added twice would always resolve to the earlier of
     * the two. Entries that are not animated never get setAnimation, so getAnimation returns null
     * for them. The daytime and forceUpdate values passed here are dropped by the entry's setters.
     */
    void populate() {
        this.entries = new ArrayList<>();

        WeatherIconEntry entry = new WeatherIconEntry();

        // The 113, 116 and 119 pairs are static: each code has its own current_ icon, animated is
        // false and no animation name is set.
        entry.setCode("d_113");
        entry.setAnimated(false);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setIcon("current_d_113");

        this.entries.add(entry);

        // Each entry is a new object. Reusing one instance would leave every list slot pointing at
        // the same object, and all codes would report the last values written.
        entry = new WeatherIconEntry();

        entry.setCode("n_113");
        entry.setAnimated(false);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setIcon("current_n_113");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("d_116");
        entry.setAnimated(false);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setIcon("current_d_116");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_116");
        entry.setAnimated(false);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setIcon("current_n_116");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("d_119");
        entry.setAnimated(false);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setIcon("current_d_119");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_119");
        entry.setAnimated(false);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setIcon("current_n_119");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // From 179 on, most codes are animated. Each has an anim_ name for the animation and a
        // separate still icon name, and the night entry uses the night forms of both.
        entry.setCode("d_179");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_179");
        entry.setIcon("sleet_showers_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_179");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_179");
        entry.setIcon("sleet_showers_n_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // The 182 sleet images are the most shared in the table: 185, 281, 284, 311, 314, 317, 350
        // and 377 point at the same anim_d_182 / anim_n_182 animations and the same icons.
        entry.setCode("d_182");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_182");
        entry.setIcon("cloudy_with_sleet_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_182");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_182");
        entry.setIcon("cloudy_with_sleet_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 185 has no images of its own. A lookup of "d_185" returns an entry whose animation and
        // icon are the same as those of "d_182".
        entry.setCode("d_185");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_182");
        entry.setIcon("cloudy_with_sleet_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_185");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_182");
        entry.setIcon("cloudy_with_sleet_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 227 owns the light snow animation and the cloudy_with_light_snow icons. 320 reuses them
        // further down.
        entry.setCode("d_227");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_227");
        entry.setIcon("cloudy_with_light_snow_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_227");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_227");
        entry.setIcon("cloudy_with_light_snow_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 248 is static, with the current_d_248 icon and no animation.
        entry.setCode("d_248");
        entry.setAnimated(false);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setIcon("current_d_248");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // The n_ entry passes daytime 1 and the day icon current_d_248, so "n_248" and "d_248"
        // resolve to the same picture.
        entry.setCode("n_248");
        entry.setAnimated(false);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setIcon("current_d_248");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 260 is mapped onto the 248 icon for both its d_ and n_ codes, again with daytime 1 on
        // each.
        entry.setCode("d_260");
        entry.setAnimated(false);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setIcon("current_d_248");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_260");
        entry.setAnimated(false);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setIcon("current_d_248");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 264 has only a d_ entry, showing the wind animation and the wind_1 icon. "n_264" is not
        // in the table, so findEntry returns null for it. The setters are called in a different
        // order here, but each one writes only its own field.
        entry.setCode("d_264");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setAnimation("anim_wind");
        entry.setIcon("wind_1");
        entry.setDaytime(1);

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 266 owns the light rain animation and the cloudy_with_light_rain icons. 293 and 296
        // reuse them.
        entry.setCode("d_266");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_266");
        entry.setIcon("cloudy_with_light_rain_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_266");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_266");
        entry.setIcon("cloudy_with_light_rain_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 281 reuses the 182 sleet images for both day and night.
        entry.setCode("d_281");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_182");
        entry.setIcon("cloudy_with_sleet_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_281");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_182");
        entry.setIcon("cloudy_with_sleet_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 284 reuses the 182 sleet images for both day and night.
        entry.setCode("d_284");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_182");
        entry.setIcon("cloudy_with_sleet_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_284");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_182");
        entry.setIcon("cloudy_with_sleet_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 293 reuses the 266 light rain images; "d_293" and "d_266" give entries with equal
        // animation and icon names.
        entry.setCode("d_293");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_266");
        entry.setIcon("cloudy_with_light_rain_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_293");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_266");
        entry.setIcon("cloudy_with_light_rain_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 296 also reuses the 266 light rain images.
        entry.setCode("d_296");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_266");
        entry.setIcon("cloudy_with_light_rain_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_296");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_266");
        entry.setIcon("cloudy_with_light_rain_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 311, 314 and 317 form one run of three pairs, all pointing at the 182 sleet images.
        entry.setCode("d_311");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_182");
        entry.setIcon("cloudy_with_sleet_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_311");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_182");
        entry.setIcon("cloudy_with_sleet_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("d_314");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_182");
        entry.setIcon("cloudy_with_sleet_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_314");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_182");
        entry.setIcon("cloudy_with_sleet_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("d_317");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_182");
        entry.setIcon("cloudy_with_sleet_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_317");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_182");
        entry.setIcon("cloudy_with_sleet_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 320 reuses the 227 light snow images, so "n_320" gives anim_n_227 and
        // cloudy_with_light_snow_night_1.
        entry.setCode("d_320");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_227");
        entry.setIcon("cloudy_with_light_snow_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_320");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_227");
        entry.setIcon("cloudy_with_light_snow_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 323 owns the light snow shower animation and icons. 326 and 368 reuse them.
        entry.setCode("d_323");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_323");
        entry.setIcon("light_snow_showers_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_323");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_323");
        entry.setIcon("light_snow_showers_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 326 reuses the 323 light snow shower images.
        entry.setCode("d_326");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_323");
        entry.setIcon("light_snow_showers_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_326");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_323");
        entry.setIcon("light_snow_showers_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 350 reuses the 182 sleet images.
        entry.setCode("d_350");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_182");
        entry.setIcon("cloudy_with_sleet_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_350");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_182");
        entry.setIcon("cloudy_with_sleet_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 353 points at anim_d_176 / anim_n_176 and the light_rain_showers icons. The table has no
        // 176 code, so "d_176" itself finds nothing.
        entry.setCode("d_353");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_176");
        entry.setIcon("light_rain_showers_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // The night icon name uses the short _n_ form, like the 179 sleet shower icons, rather
        // than the _night_ form used by most other night entries.
        entry.setCode("n_353");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_176");
        entry.setIcon("light_rain_showers_n_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 362, 365 and 374 reuse the 179 sleet shower images: anim_d_179 and sleet_showers_1 by
        // day, anim_n_179 and sleet_showers_n_1 by night.
        entry.setCode("d_362");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_179");
        entry.setIcon("sleet_showers_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_362");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_179");
        entry.setIcon("sleet_showers_n_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("d_365");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_179");
        entry.setIcon("sleet_showers_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_365");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_179");
        entry.setIcon("sleet_showers_n_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 368 reuses the 323 light snow shower images.
        entry.setCode("d_368");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_323");
        entry.setIcon("light_snow_showers_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_368");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_323");
        entry.setIcon("light_snow_showers_night_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 374 reuses the 179 sleet shower images.
        entry.setCode("d_374");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_179");
        entry.setIcon("sleet_showers_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_374");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_179");
        entry.setIcon("sleet_showers_n_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        // 377 is the last pair and reuses the 182 sleet images. A code appended after it is found
        // only if no earlier entry has the same code.
        entry.setCode("d_377");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(1);
        entry.setAnimation("anim_d_182");
        entry.setIcon("cloudy_with_sleet_1");

        this.entries.add(entry);

        entry = new WeatherIconEntry();

        entry.setCode("n_377");
        entry.setAnimated(true);
        entry.setForceUpdate(false);
        entry.setDaytime(0);
        entry.setAnimation("anim_n_182");
        entry.setIcon("cloudy_with_sleet_night_1");

        this.entries.add(entry);

    }

    /**
     * An inner, non-static class, so each instance is tied to a catalog instance, which lets
     * populate create one directly. Only the code, icon, animation and animated flag are stored;
     * setDaytime and setForceUpdate keep nothing.
     */
    public class WeatherIconEntry {
        private String animation;
        private boolean animated;
        private String icon;
        private String code;

        /**
         * Null for entries built without setAnimation. In populate those are exactly the entries
         * whose animated flag is false.
         */
        public String getAnimation() {
            return animation;
        }

        public void setDaytime(int daytime) {
        }

        public void setAnimation(String animation) {
            this.animation = animation;
        }

        public void setAnimated(boolean animated) {
            this.animated = animated;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setForceUpdate(boolean forceUpdate) {
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public boolean isAnimated() {
            return animated;
        }
    }
}
