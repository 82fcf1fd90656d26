package com.ralsavan.horizontalnumberpicker;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int maxValue = 0x7f040244;

        public static final int minValue = 0x7f04024b;

        public static final int minusButtonText = 0x7f04024d;

        public static final int plusButtonText = 0x7f04028c;

        public static final int repeatDelay = 0x7f0402a7;

        public static final int showLeadingZeros = 0x7f0402c7;

        public static final int stepSize = 0x7f040301;

        public static final int value = 0x7f040393;

        private attr() {
        }
    }

    public static final class bool {
        public static final int default_showLeadingZeros = 0x7f050004;

        private bool() {
        }
    }

    public static final class id {
        public static final int button_minus = 0x7f090069;

        public static final int button_plus = 0x7f09006a;

        public static final int text_value = 0x7f09034a;

        private id() {
        }
    }

    public static final class integer {
        public static final int default_maxValue = 0x7f0a0007;

        public static final int default_minValue = 0x7f0a0008;

        public static final int default_stepSize = 0x7f0a0009;

        public static final int default_updateInterval = 0x7f0a000a;

        public static final int default_value = 0x7f0a000b;

        private integer() {
        }
    }

    public static final class layout {
        public static final int horizontal_number_picker = 0x7f0c007c;

        private layout() {
        }
    }

    public static final class string {
        public static final int defaultButtonMinus = 0x7f100059;

        public static final int defaultButtonPlus = 0x7f10005a;

        private string() {
        }
    }

    public static final class styleable {
        public static final int HorizontalNumberPicker_maxValue = 0x00000000;

        public static final int HorizontalNumberPicker_minValue = 0x00000001;

        public static final int HorizontalNumberPicker_minusButtonText = 0x00000002;

        public static final int HorizontalNumberPicker_plusButtonText = 0x00000003;

        public static final int HorizontalNumberPicker_repeatDelay = 0x00000004;

        public static final int HorizontalNumberPicker_showLeadingZeros = 0x00000005;

        public static final int HorizontalNumberPicker_stepSize = 0x00000006;

        public static final int HorizontalNumberPicker_value = 0x00000007;

        public static final int[] HorizontalNumberPicker = {
            0x7f040244, 0x7f04024b, 0x7f04024d, 0x7f04028c,
            0x7f0402a7, 0x7f0402c7, 0x7f040301, 0x7f040393
        };

        private styleable() {
        }
    }
}
