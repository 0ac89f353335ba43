/*
 * Collects JSON binding settings and per-type adapters, then builds a JsonParser from them. The
 * constructor fills in defaults, and registerTypeAdapter adds to the creator map and the factory
 * list. On each call, create reads that state and builds a fresh combined factory list. In that
 * list, later registrations come ahead of earlier ones and hierarchy factories follow. Date
 * adapters are appended only when both styles were changed. The fields are public, so they can
 * also be changed directly between calls.
 */
package app.json;

import checks.Preconditions;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsonbind.ClassAdapterFactory;
import jsonbind.TokenAdapterFactory;
import jsonbind.TreeTypeAdapter;
import jsoncore.Excluder;
import jsonreflect.ObservableHolder;

public final class GsonBuilder {
    public FieldNamingStrategy fieldNamingStrategy;
    /**
     * No method here adds to this list; create only reads it, copying and reversing it behind the
     * exact-type factories.
     */
    public final List<TypeAdapterFactory> hierarchyFactories;
    public final Map<Type, InstanceCreator<?>> instanceCreators;
    public final List<TypeAdapterFactory> factories;
    public int dateStyle;
    public int timeStyle;
    public boolean serializeNulls;
    public LongSerializationPolicy longSerializationPolicy;

    public Excluder excluder;

    public GsonBuilder() {
        this.excluder = Excluder.DEFAULT;
        this.longSerializationPolicy = LongSerializationPolicy.DEFAULT;
        this.fieldNamingStrategy = FieldNamingPolicy.IDENTITY;
        this.instanceCreators = new HashMap();
        this.factories = new ArrayList();
        this.hierarchyFactories = new ArrayList();
        // Both styles start at 2, and create adds its own date factories only when both differ
        // from it. Changing just one style leaves those factories out.
        this.dateStyle = 2;
        this.timeStyle = 2;
        this.serializeNulls = true;
    }

    public JsonParser create() {
        // The extra capacity of 3 leaves room for the three date factories that may be appended
        // below.
        List<TypeAdapterFactory> factories = new ArrayList(this.factories.size() + this.hierarchyFactories.size() + 3);
        factories.addAll(this.factories);
        // Reversing puts the most recent registration first. For example, registering A and then B
        // gives [B, A].
        Collections.reverse(factories);
        List<TypeAdapterFactory> hierarchyFactories = new ArrayList(this.hierarchyFactories);
        Collections.reverse(hierarchyFactories);
        // Hierarchy factories go after all the exact-type factories, also newest first.
        factories.addAll(hierarchyFactories);
        int dateStyle = this.dateStyle;
        int timeStyle = this.timeStyle;
        // Both conditions must hold; for example, dateStyle 1 with timeStyle 2 adds nothing.
        if (dateStyle != 2 && timeStyle != 2) {
            DefaultDateTypeAdapter dateAdapter = new DefaultDateTypeAdapter(Date.class, dateStyle, timeStyle);
            DefaultDateTypeAdapter timestampDateAdapter = new DefaultDateTypeAdapter(Timestamp.class, dateStyle, timeStyle);
            DefaultDateTypeAdapter sqlDateDateAdapter = new DefaultDateTypeAdapter(java.sql.Date.class, dateStyle, timeStyle);
            factories.add(new ClassAdapterFactory(Date.class, dateAdapter));
            factories.add(new ClassAdapterFactory(Timestamp.class, timestampDateAdapter));
            factories.add(new ClassAdapterFactory(java.sql.Date.class, sqlDateDateAdapter));
        }
        // The fixed false and null arguments can't be set through this builder. The combined list
        // built above is passed last, after the builder's own two lists.
        return new JsonParser(
                this.excluder,
                this.fieldNamingStrategy,
                this.instanceCreators,
                false,
                false,
                false,
                this.serializeNulls,
                false,
                false,
                false,
                this.longSerializationPolicy,
                null,
                this.dateStyle,
                this.timeStyle,
                this.factories,
                this.hierarchyFactories,
                factories);
    }

    @SuppressWarnings("unchecked")
    public GsonBuilder registerTypeAdapter(Type type, Object typeAdapter) {
        // Anything other than the four accepted kinds fails this check before any state changes.
        // An object implementing several of them is registered by every matching branch below.
        Preconditions.checkArgument(typeAdapter instanceof JsonSerializer || typeAdapter instanceof JsonDeserializer || typeAdapter instanceof InstanceCreator || typeAdapter instanceof TypeAdapter);
        if (typeAdapter instanceof InstanceCreator) {
            // A later creator for the same type replaces the earlier one in the map.
            this.instanceCreators.put(type, (InstanceCreator<?>) typeAdapter);
        }
        boolean isSerializer = typeAdapter instanceof JsonSerializer;
        if (isSerializer || typeAdapter instanceof JsonDeserializer) {
            ObservableHolder typeToken = new ObservableHolder(type);
            List<TypeAdapterFactory> factories = this.factories;
            boolean isRawType = false;
            // The flag is true when the token's type and rawType are the same object, and it is
            // handed to the factory as given.
            if (typeToken.type == typeToken.rawType) {
                isRawType = true;
            }
            // Serializers and deserializers share this one factory kind; the trailing null is
            // passed as is.
            TypeAdapterFactory factory = new TreeTypeAdapter.SingleTypeFactory(typeAdapter, typeToken, isRawType, (Class) null);
            factories.add(factory);
        }
        if (typeAdapter instanceof TypeAdapter) {
            List<TypeAdapterFactory> factories = this.factories;
            ObservableHolder typeToken = new ObservableHolder(type);
            TypeAdapter adapter = (TypeAdapter) typeAdapter;
            // A TypeAdapter gets its own factory, appended after any tree factory added above for
            // the same object.
            TypeAdapterFactory factory = new TokenAdapterFactory(typeToken, adapter);
            factories.add(factory);
        }
        // Returning the builder lets registrations be chained.
        return this;
    }
}
