/*
 * Calls the page's refreshTags each time the custom tag helper signals onComplete.
 */
package com.lanreren.wizard.cover;

final class CClosure6 implements CustomTagListHelper.CustomTagCallback {
    private TagsPage page;

    CClosure6(TagsPage page) {
        this.page = page;
    }

    public final void onComplete() {
        this.page.refreshTags();
    }
}
