// Stand-in for the usage measurement of the maker's metering agent (another product), which reports
// a licensed product's usage. It is built only for a product code; start and complete run all its
// measures for a tenant.
package com.zallador.metering.agent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class UsageMeasurement {

    private final List<Measure> measures;

    private UsageMeasurement(List<Measure> measures) {
        this.measures = measures;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void start(String tenant) {
        for (Measure m : measures)
            m.start(tenant);
    }

    public void complete(String tenant) {
        for (Measure m : measures)
            m.complete(tenant);
    }

    public static final class Builder {
        private String product;
        private final List<Measure> measures = new ArrayList<>();

        public Builder forProduct(String product) {
            this.product = product;
            return this;
        }

        public Builder licenseFileInfo(String licenseFile) {
            return this;
        }

        public Builder measure(Measure[] m) {
            measures.addAll(Arrays.asList(m));
            return this;
        }

        /** @throws IllegalStateException without a product code: usage is metered only for a licensed product */
        public UsageMeasurement build() {
            if (product == null || product.isEmpty())
                throw new IllegalStateException("No licensed product to meter");
            return new UsageMeasurement(new ArrayList<>(measures));
        }
    }
}
