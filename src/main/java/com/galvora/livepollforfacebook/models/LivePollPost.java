/*
 * Builds a poll record from a title and embed HTML, stamping the creation time as a string and
 * keeping a URL-decoded link taken from the HTML.
 */
package com.galvora.livepollforfacebook.models;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LivePollPost {
    public String title;
    public String data;
    public String embed_html;

    public LivePollPost(String embedHtml, String title){
        this.data = new Date().toString();

        Pattern pattern = Pattern.compile("(?:<.*href=)(.*)(?:%2F.*)");
        Matcher matcher = pattern.matcher(embedHtml);

        if(matcher.find()){
            try {
                embed_html = URLDecoder.decode(matcher.group(1), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                embed_html = embedHtml;
                e.printStackTrace();
            }
        }else {
            // With no match the raw embed HTML is kept, as it is when decoding fails.
            embed_html = embedHtml;
        }

        this.title = title;
    }
}
