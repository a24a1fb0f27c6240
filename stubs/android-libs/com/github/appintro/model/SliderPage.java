// Stand-in for AppIntro (com.github.appintro.model.SliderPage): the library is not served by any registry
// here. Holds what one intro slide shows.
package com.github.appintro.model;

public class SliderPage {
    private String title;
    private String description;
    private int imageDrawable;
    private int backgroundColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
