/*
 * Host stand-in: a response assertion of a recorded step: the expected strings and how each must
 * match the response (contains, equals or matches).
 */
package kd.bos.form.unittest;

import java.util.List;

public class AssertController {

    private String name;
    private String asserion_test_type = "contains";
    private List<String> asserion_test_strings;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAsserion_test_type() {
        return asserion_test_type;
    }

    public void setAsserion_test_type(String asserion_test_type) {
        this.asserion_test_type = asserion_test_type;
    }

    public List<String> getAsserion_test_strings() {
        return asserion_test_strings;
    }

    public void setAsserion_test_strings(List<String> asserion_test_strings) {
        this.asserion_test_strings = asserion_test_strings;
    }
}
