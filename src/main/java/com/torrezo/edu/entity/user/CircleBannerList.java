/*
 * Wraps the banner list; getBanners returns null when no list was set.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

/**
 * jm_main2: the banner pages.
 */
public class CircleBannerList {
    private List<CircleBanner> banners;

    public List<CircleBanner> getBanners() {
        return banners;
    }
}
