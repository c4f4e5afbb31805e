package com.prilano.systems.model;

import java.util.List;

/**
 * The best-experiences block, read with Gson from the remote setting: a title, a colour name for
 * the cards and the cards.
 */
public class BestExperienceModel {
    private String title;
    private String color;
    private List<Card> cards;

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public List<Card> getCards() {
        return cards;
    }

    /**
     * html is the URL of the page a tap opens.
     */
    public static class Card {
        private String title;
        private String html;
        private String img_url;

        public String getTitle() {
            return title;
        }

        public String getHtml() {
            return html;
        }

        public String getImg_url() {
            return img_url;
        }
    }
}
