/*
 * Builds the application's object graph by creating one Provider per dependency and passing each
 * one to the factories that need it. Fields are assigned in dependency order, so every factory
 * receives providers that already exist. Most providers are wrapped with DoubleCheck.provider
 * before they are stored or passed on. Two dependencies, mainHandlerHolder and listenerHolder,
 * start as empty DelegateFactory placeholders so that providers built earlier can take them as
 * inputs. The constructor sets their real providers later, which closes the dependency cycles. All
 * wiring happens in the constructor, and callers read the public fields afterwards.
 */
package app.di;

import android.content.Context;

import java.util.concurrent.Executor;

import service.ServiceProviderFactory;
import splitinstall.DelegateFactory;
import splitinstall.DoubleCheck;
import splitinstall.Provider;
import composite.CompositeFactory;
import multi.PairFactory;
import multi.TripleFactory;
import single.SingleFactory;
import device.DeviceInfo;
import device.DeviceInfoFactory;

public final class AppComponent {
    public Provider<Context> context;
    public Provider<Cache> cache;
    public Provider<PageStore> pageStore;
    public Provider<SettingsFactory> settingsFactory;
    public Provider<SettingsStore> settingsStore;
    public Provider<String> settingsKey;
    public Provider<MainHandlerHolder> mainHandlerHolder;
    public Provider<Executor> executor;
    public Provider<DataProvider> dataProvider;
    public Provider<ListenerHolder> listenerHolder;
    public Provider<PlaybackRepository> playbackRepo;
    public Provider<PreferenceRepository> preferenceRepo;
    public Provider<TrackRepository> trackRepo;
    public Provider<DeviceInfo> deviceInfo;
    public Provider<PlaylistRepository> playlistRepo;
    public Provider<LibraryRepository> libraryRepo;
    public Provider<ViewModelFactory> viewModelFactory;
    public Provider<MediaSource> mediaSource;
    public Provider<ServiceProvider> serviceProvider;
    /**
     * Kept from the constructor argument; within this class, only ContextProvider reads it.
     */
    public final AppModule module;
    public Provider<Dispatcher> dispatcher;

    public AppComponent(final AppModule module) {

        this.module = module;
        // Context is the root of the graph, and many later providers take this.context as an
        // input.
        this.context = new ContextProvider(module);
        // Typed nulls such as (char[]) null, (short[]) null and (int[]) null carry no data; their
        // static type decides which constructor overload of the factory Java calls.
        this.cache = DoubleCheck.provider(new SingleFactory(this.context, (char[]) null));
        this.pageStore = DoubleCheck.provider(new PairFactory(this.context, this.cache, (short[]) null));
        this.settingsFactory = DoubleCheck.provider(SettingsFactory_.INSTANCE);
        this.settingsStore = DoubleCheck.provider(new PairFactory(this.context, this.settingsFactory, (char[]) null));
        this.settingsKey = DoubleCheck.provider(new ContextKeyFactory(this.context, 0));
        // Placeholder with no target yet. dataProvider, playbackRepo and others capture it now,
        // and its delegate is set near the end of the constructor.
        this.mainHandlerHolder = new DelegateFactory<>();
        this.executor = DoubleCheck.provider(ExecutorFactory.INSTANCE);
        this.dataProvider = DoubleCheck.provider(new CompositeFactory(this.pageStore, this.mainHandlerHolder, this.settingsFactory, this.executor));
        // Second placeholder. Its real provider needs viewModelFactory, which needs playbackRepo,
        // which needs this holder, so the real provider cannot be built first.
        this.listenerHolder = new DelegateFactory<>();
        this.playbackRepo = DoubleCheck.provider(new CompositeFactory(this.pageStore, this.mainHandlerHolder, this.listenerHolder, this.settingsFactory, null));
        this.preferenceRepo = DoubleCheck.provider(new SingleFactory(this.pageStore, (short[]) null));
        this.trackRepo = DoubleCheck.provider(new SingleFactory(this.pageStore, 1));
        this.deviceInfo = DoubleCheck.provider(DeviceInfoFactory.INSTANCE);
        this.playlistRepo = DoubleCheck.provider(new EqualizerSettings(this.pageStore, this.mainHandlerHolder, this.dataProvider, this.executor, this.settingsFactory, this.deviceInfo));
        this.libraryRepo = DoubleCheck.provider(new PairFactory(this.pageStore, this.mainHandlerHolder, (int[]) null));
        // Besides the repositories, this takes an inline provider built from dataProvider,
        // pageStore and a mainHandlerHolder-based SingleFactory; that inner provider is not kept
        // in any field.
        this.viewModelFactory = DoubleCheck.provider(new ProviderFactory(this.dataProvider, this.mainHandlerHolder, this.playbackRepo, this.preferenceRepo, this.trackRepo, this.playlistRepo, this.libraryRepo, DoubleCheck.provider(new TripleFactory<>(this.dataProvider, this.pageStore, DoubleCheck.provider(new SingleFactory(this.mainHandlerHolder, null, 1))))));
        this.mediaSource = DoubleCheck.provider(MediaSourceFactory.INSTANCE);
        Provider provider = new ProviderFactory(this.context, this.dataProvider, this.viewModelFactory, this.mainHandlerHolder, this.settingsFactory, this.mediaSource, this.executor, DoubleCheck.provider(ContextProviderHolder.INSTANCE), null);
        Provider provider2 = DoubleCheck.provider(provider);
        ((DelegateFactory) this.listenerHolder).setDelegatedProvider(provider2);
        // provider3 is built from settingsKey, the now-filled listenerHolder and other providers,
        // and it becomes the third input of the TripleFactory that backs mainHandlerHolder.
        EqualizerSettings externalStoreFactory = new EqualizerSettings(this.settingsKey, this.listenerHolder, this.settingsFactory, this.context, this.cache, this.executor, null);
        Provider provider3 = DoubleCheck.provider(externalStoreFactory);
        TripleFactory tripleFactory = new TripleFactory<>(this.context, this.settingsStore, provider3, null);
        Provider provider4 = DoubleCheck.provider(tripleFactory);
        ((DelegateFactory) this.mainHandlerHolder).setDelegatedProvider(provider4);
        SingleFactory singleFactory = new SingleFactory(this.context, 0);
        Provider provider5 = DoubleCheck.provider(singleFactory);
        // Both holders are filled by now; provider5 depends on context alone.
        ServiceProviderFactory serviceProviderFactory = new ServiceProviderFactory(this.pageStore, this.mainHandlerHolder, this.listenerHolder, provider5, this.dataProvider, this.settingsFactory, this.mediaSource, this.executor, this.deviceInfo);
        Provider provider6 = DoubleCheck.provider(serviceProviderFactory);
        this.serviceProvider = provider6;
        // constructed but never stored
        new PairFactory(provider6, this.context);
        // dispatcher is built last, from context and pageStore, and no other provider in the
        // constructor takes it as an input.
        PairFactory pairFactory3 = new PairFactory(this.context, this.pageStore, (byte[]) null);
        Provider provider7 = DoubleCheck.provider(pairFactory3);
        this.dispatcher = provider7;
    }
}
