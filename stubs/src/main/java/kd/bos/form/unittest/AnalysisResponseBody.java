/*
 * Host stand-in: applies a step's regex extractors and assertions to a response text.
 */
package kd.bos.form.unittest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalysisResponseBody {

    /**
     * Finds the match numbered by the controller (1-based; 0 or less takes the first), fills the
     * template's $n$ with its groups and answers it under "refName", or the default when nothing
     * matches.
     */
    public Map<String, Object> analysisRegexExtractor(String response, RegularController controller) {
        Matcher matcher = Pattern.compile(controller.getRegexExtractor_regex()).matcher(response == null ? "" : response);
        List<String> values = new ArrayList<>();
        String template = controller.getRegexExtractor_template() == null ? "$1$" : controller.getRegexExtractor_template();
        while (matcher.find()) {
            String value = template;
            for (int g = matcher.groupCount(); g >= 0; g--) {
                value = value.replace("$" + g + "$", matcher.group(g) == null ? "" : matcher.group(g));
            }
            values.add(value);
        }
        String number = controller.getRegexExtractor_match_number();
        int n = number == null || number.trim().isEmpty() ? 1 : Integer.parseInt(number.trim());
        Map<String, Object> result = new HashMap<>();
        if (values.isEmpty() || n > values.size()) {
            result.put("refName", controller.getRegexExtractor_default());
        } else {
            result.put("refName", values.get(Math.max(n, 1) - 1));
        }
        return result;
    }

    /**
     * Checks every expected string against the response by the controller's match type; the first
     * one that does not hold puts "fail" with its message.
     */
    public Map<String, Object> checkMatchTypeAndAnalysis(AssertController controller, String response) {
        Map<String, Object> result = new HashMap<>();
        String text = response == null ? "" : response;
        String type = controller.getAsserion_test_type() == null ? "contains" : controller.getAsserion_test_type();
        for (String expected : controller.getAsserion_test_strings()) {
            boolean holds;
            if ("equals".equalsIgnoreCase(type)) {
                holds = text.equals(expected);
            } else if ("matches".equalsIgnoreCase(type)) {
                holds = Pattern.compile(expected).matcher(text).matches();
            } else {
                holds = text.contains(expected);
            }
            if (!holds) {
                result.put("fail", "断言匹配模式(" + type + ")不满足: " + expected);
                return result;
            }
        }
        result.put("success", true);
        return result;
    }
}
