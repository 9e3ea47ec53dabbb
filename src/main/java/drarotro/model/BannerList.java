/*
 * Holds banners; the getter returns a new empty array when none were set.
 */
package drarotro.model;

public class BannerList {

    private Banner[] banners;

    public Banner[] getBanners() {
        return banners == null ? new Banner[0] : banners;
    }

    public void setBanners(Banner[] banners) {
        this.banners = banners;
    }

}
