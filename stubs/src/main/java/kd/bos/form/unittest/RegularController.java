/*
 * Host stand-in: a regex extractor of a recorded step: the value it finds in the response is saved
 * under its reference name.
 */
package kd.bos.form.unittest;

public class RegularController {

    private String name;
    private String regexExtractor_regex;
    private String regexExtractor_refname;
    private String regexExtractor_template = "$1$";
    private String regexExtractor_match_number = "1";
    private String regexExtractor_default;
    private String regexExtractor_useHeaders = "false";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegexExtractor_regex() {
        return regexExtractor_regex;
    }

    public void setRegexExtractor_regex(String regexExtractor_regex) {
        this.regexExtractor_regex = regexExtractor_regex;
    }

    public String getRegexExtractor_refname() {
        return regexExtractor_refname;
    }

    public void setRegexExtractor_refname(String regexExtractor_refname) {
        this.regexExtractor_refname = regexExtractor_refname;
    }

    public String getRegexExtractor_template() {
        return regexExtractor_template;
    }

    public void setRegexExtractor_template(String regexExtractor_template) {
        this.regexExtractor_template = regexExtractor_template;
    }

    public String getRegexExtractor_match_number() {
        return regexExtractor_match_number;
    }

    public void setRegexExtractor_match_number(String regexExtractor_match_number) {
        this.regexExtractor_match_number = regexExtractor_match_number;
    }

    public String getRegexExtractor_default() {
        return regexExtractor_default;
    }

    public void setRegexExtractor_default(String regexExtractor_default) {
        this.regexExtractor_default = regexExtractor_default;
    }

    public String getRegexExtractor_useHeaders() {
        return regexExtractor_useHeaders;
    }

    public void setRegexExtractor_useHeaders(String regexExtractor_useHeaders) {
        this.regexExtractor_useHeaders = regexExtractor_useHeaders;
    }
}
