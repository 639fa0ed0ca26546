package app.query;

import com.google.protobuf.Timestamp;

public final class ReadConsistency extends com.google.protobuf.GeneratedMessageLite implements com.google.protobuf.MessageLiteOrBuilder {
    private static final ReadConsistency DEFAULT_INSTANCE;
    public static final int READ_TIME_FIELD_NUMBER = 2;
    private static volatile com.google.protobuf.Parser PARSER;
    private Object consistencySelector_;
    private int consistencySelectorCase_ = 0;

    static {
        ReadConsistency msg = new ReadConsistency();
        DEFAULT_INSTANCE = msg;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(ReadConsistency.class, msg);
    }

    @Override
    public final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object newValue, Object arg1) {
        // Dispatch on the ordinal of the requested operation.
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                {
                    Object[] objects = {"consistencySelector_", "consistencySelectorCase_", Timestamp.class};
                    return com.google.protobuf.GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\0\u0001\u0001\0\u0002\u0002\u0001\0\0\0\u0002<\0", objects);
                }
            case 3:
                return new ReadConsistency();
            case 4:
                return new com.google.protobuf.DefaultInstanceBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                {
                    // Lazily create the shared parser.
                    com.google.protobuf.Parser p = PARSER;
                    if (p == null) {
                        synchronized (ReadConsistency.class) {
                            p = PARSER;
                            if (p == null) {
                                p = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                                PARSER = p;
                            }
                        }
                    }
                    return p;
                }
            default:
                throw new UnsupportedOperationException();
        }
    }
}
