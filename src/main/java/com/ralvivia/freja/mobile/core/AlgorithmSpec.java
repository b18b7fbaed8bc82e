/*
 * Parses a colon-separated algorithm string of three parts (provider, MAC, policy) into nested
 * spec objects, and caches one instance per distinct string. parse is the entry point. On a cache
 * miss, the private constructor splits the string and hands each part to ProviderSpec, MacSpec or
 * PolicySpec, and their constructors do all parsing eagerly. The resulting objects expose only
 * getters, so a cached instance can be handed to every caller. Malformed input throws from a
 * constructor, and nothing is cached for it.
 */
package com.ralvivia.freja.mobile.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlgorithmSpec {

    /**
     * Shared across threads. Entries are never removed, so every distinct string parsed stays in
     * memory.
     */
    private static Map<String, AlgorithmSpec> cache = new ConcurrentHashMap<>();

    private ProviderSpec provider;
    private MacSpec mac;
    private PolicySpec policy;

    private AlgorithmSpec(String algorithm) {
        // Expects at least three parts: "P-1:X-SHA1-1000:QA1" gives "P-1", "X-SHA1-1000" and
        // "QA1". Fewer parts throw ArrayIndexOutOfBoundsException.
        String[] parts = algorithm.split(":");
        provider = new ProviderSpec(parts[0]);
        mac = new MacSpec(parts[1]);
        policy = new PolicySpec(parts[2]);
    }

    public static AlgorithmSpec parse(String algorithm) {
        AlgorithmSpec algorithmSpec = cache.get(algorithm);
        if (algorithmSpec == null) {
            // The second lookup inside the lock stops two threads that both missed from building
            // and storing separate instances for the same string.
            synchronized (cache) {
                algorithmSpec = cache.get(algorithm);
                if (algorithmSpec == null) {
                    algorithmSpec = new AlgorithmSpec(algorithm);
                    cache.put(algorithm, algorithmSpec);
                }
            }
        }
        return algorithmSpec;
    }

    public MacSpec getMac() {
        return mac;
    }

    public PolicySpec getPolicy() {
        return policy;
    }

    public static class MacSpec {

        private String value;
        private MacAlgorithm algorithm;
        private int iterations;

        public MacSpec(String mac) {
            this.value = mac;
            // Part 0 is ignored, part 1 names the algorithm and part 2 is the iteration count, so
            // "X-SHA256-1000" passes "SHA256" to fromName and gives 1000 iterations.
            String[] parts = mac.split("-");
            algorithm = MacAlgorithm.fromName(parts[1]);
            iterations = Integer.parseInt(parts[2]);
        }

        public MacAlgorithm getAlgorithm() {
            return algorithm;
        }

        public int getIterations() {
            return iterations;
        }
    }

    public static class ProviderSpec {

        private String name;
        private int version;

        public ProviderSpec(String provider) {
            // Splits at the first dash, so "P-12" gives name "P" and version 12. Text without a
            // dash makes substring throw.
            name = provider.substring(0, provider.indexOf("-"));
            version = Integer.parseInt(provider.substring(provider.indexOf("-") + 1));
        }
    }

    public static class PolicySpec {

        private boolean hasCMarker = false;
        private boolean hasHash = false;
        private boolean hasLength = false;
        private boolean timeoutSet = false;

        private AuthMode mode = null;
        private int count = 0;
        private HashAlgorithm hash = null;
        private int length = 0;
        private String timeText = null;

        private int timeAmount = 0;
        private int timeUnitSeconds = 1;

        public PolicySpec(String policy) {
            // Each marker is located by its first occurrence. A result of -1 means the marker is
            // absent, and an absent marker leaves the defaults above.
            int indexCMarker = policy.indexOf("C");
            int indexQMode = policy.indexOf("Q");
            int indexDashP = policy.indexOf("-P");
            int indexDashS = policy.indexOf("-S");
            int indexDashT = policy.indexOf("-T");

            // Set when a "C" appears anywhere in the text, not only at a fixed position.
            if (indexCMarker != -1) hasCMarker = true;

            // The mode is the single character after the first "Q", and an unknown letter gives a
            // null mode. Without any Q, indexQMode is -1, so the first character of the policy is
            // read instead.
            mode = AuthMode.fromCode(policy.substring(indexQMode + 1, indexQMode + 2));
            try {
                // Tries two digits first. In "QA1-P" the pair "1-" fails to parse, and in "QA1"
                // the policy ends, so the count falls back to 1.
                count = Integer.parseInt(policy.substring(indexQMode + 2, indexQMode + 4));
            } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                // If this single character is not a digit either, NumberFormatException leaves the
                // constructor.
                count = Integer.parseInt(policy.substring(indexQMode + 2, indexQMode + 3));
            }

            if (indexDashP != -1) {
                hasHash = true;
                // Takes exactly four characters after "-P". For example, "-PSHA256" yields "SHA2",
                // which fromName matches by containment to SHA256.
                hash = HashAlgorithm.fromName(policy.substring(indexDashP + 2, indexDashP + 6));
            }

            if (indexDashS != -1) {
                hasLength = true;
                // Reads exactly three characters as a number: "-S064" gives 64. Fewer remaining
                // characters throw.
                length = Integer.parseInt(policy.substring(indexDashS + 2, indexDashS + 5));
            }

            if (indexDashT != -1) {
                timeoutSet = true;
                // Takes everything up to the end of the string, so the timeout has to be the last
                // element of the policy.
                timeText = policy.substring(indexDashT + 2);

                // An unrecognised suffix leaves the unit at one second, but the last character is
                // still dropped below.
                if (timeText.endsWith("S")) {
                    timeUnitSeconds = 1;
                } else if (timeText.endsWith("M")) {
                    timeUnitSeconds = 60;
                } else if (timeText.endsWith("H")) {
                    timeUnitSeconds = 60 * 60;
                }

                // For example, "-T5M" gives timeText "5M", amount 5 and unit 60, which together
                // describe 5 × 60 = 300 seconds.
                timeAmount = Integer.parseInt(timeText.substring(0, timeText.length() - 1));
            }
        }

        public int getTimeUnitSeconds() {
            return timeUnitSeconds;
        }

        public int getTimeAmount() {
            return timeAmount;
        }

        public boolean hasTimeout() {
            return timeoutSet;
        }

        public enum AuthMode {
            A("A"),
            N("N"),
            H("H");

            private String code;

            private AuthMode(String code) {
                this.code = code;
            }

            /**
             * Matches case-insensitively, so "a" yields A. Returns null when no constant matches.
             */
            public static AuthMode fromCode(String code) {
                for (AuthMode mode : AuthMode.values()) {
                    if (mode.code.equalsIgnoreCase(code)) {
                        return mode;
                    }
                }
                return null;
            }
        }

        public enum HashAlgorithm {
            SHA1("SHA1", 20),
            SHA256("SHA256", 32),
            SHA512("SHA512", 64);

            private String name;
            /**
             * Digest length in bytes of the named hash.
             */
            private int digestSize;

            private HashAlgorithm(String name, int size) {
                this.name = name;
                this.digestSize = size;
            }

            public static HashAlgorithm fromName(String name) {
                for (HashAlgorithm hashAlgorithm : HashAlgorithm.values()) {
                    // Matches when the argument is contained in the name, so a prefix such as
                    // "SHA5" selects SHA512. The first match in declaration order wins.
                    if (hashAlgorithm.name.contains(name)) {
                        return hashAlgorithm;
                    }
                }
                return null;
            }
        }
    }
}
