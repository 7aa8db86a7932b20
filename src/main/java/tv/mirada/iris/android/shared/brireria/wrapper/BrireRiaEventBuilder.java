/*
 * Turns the app's domain objects (products, subscriptions, content, deliveries, profiles, the
 * device, sessions, playback and downloads) into nested HashMaps with string keys for analytics
 * events. The small attribute builders each return a map, or null for a null input, and
 * playbackEvent and downloadEvent combine them into one map. actionEvent then wraps that map under
 * an action name and prunes null values and maps left empty, through removeEmptyValues. Several
 * builders read static fields of AndroidIrisInterface, such as genreService, networkMonitor,
 * bootstrapService and the device fields, so those must be set up before use. playbackEvent also
 * changes its inputs: it may store a built delivery back into the event info, and it may clear the
 * player's track list.
 */
package tv.mirada.iris.android.shared.brireria.wrapper;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.mirada.iris.android.androidinterface.comms.ApplicationStatusHandler;
import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.CorePackage;
import tv.mirada.iris.android.androidinterface.model.CoreService;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.Genre;
import tv.mirada.iris.android.androidinterface.model.GenreList;
import tv.mirada.iris.android.androidinterface.model.LiveContentDelivery;
import tv.mirada.iris.android.androidinterface.model.PackageProduct;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.model.Product;
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable;
import tv.mirada.iris.android.androidinterface.model.Subscriber;
import tv.mirada.iris.android.androidinterface.model.TrackingInfo;
import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.model.VODProgramme;
import tv.mirada.iris.android.androidinterface.model.profiles.Profile;
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.player.model.PlayerOperationalInfo;
import tv.mirada.iris.android.player.model.PlayerProfileInfo;
import tv.mirada.iris.android.player.model.PlayerTrackInfo;
import tv.mirada.iris.android.player.model.StreamingInfo;
import tv.mirada.iris.domain.network.NetworkMonitor;
import tv.mirada.iris.uiframework.core.AppConfig;

import unnamed.ReflectionHelper;

public class BrireRiaEventBuilder
{

	/**
	 * Returns null for a null product. Otherwise it returns id, name and system, a commercialType
	 * derived from the purchase and content types, the price, and rentalPeriod when a period
	 * string exists.
	 */
	public static HashMap productAttributes( Product product )
	{
		HashMap map = null;
		if ( product != null )
		{
			map = new HashMap();

			map.put( "productId", product.id );
			map.put( "productName", product.name );
			map.put( "system", product.system );
			final String commercialType;

			// The checks run in this order and the first match wins. RENTAL with VOD gives TVOD.
			// FREE gives FVOD whatever the content type. SUBSCRIPTION with VOD gives SVOD only
			// when subscriptionDetails is set, and otherwise drops to the final FVOD, as does any
			// unmatched pair, including a null purchaseType.
			if ( "RENTAL".equals( product.purchaseType ) &&
					"PPV".equals( product.contentType ) )
			{
				commercialType = "PPV";
			}
			else if ( "RENTAL".equals( product.purchaseType ) &&
					"VOD".equals( product.contentType ) )
			{
				commercialType = "TVOD";
			}
			else if ( "FREE".equals( product.purchaseType ) )
			{
				commercialType = "FVOD";
			}
			else if ( "SUBSCRIPTION".equals( product.purchaseType ) &&
					"VOD".equals( product.contentType ) &&
					product.subscriptionDetails != null )
			{
				commercialType = "SVOD";
			}
			else if ( "RENTAL".equals( product.purchaseType ) &&
					"PACKAGE".equals( product.contentType ) )
			{
				commercialType = "GVOD";
			}
			else
			{
				commercialType = "FVOD";
			}
			map.put( "commercialType", commercialType );

			map.put( "price", product.getPrice() );
			String rentalPeriod = product.rentalPeriod;
			// A period of "48" is stored as 48.0f. A period of "48h" fails to parse, so the key
			// holds null, and removeEmptyValues drops it once the map sits inside an action event.
			if ( rentalPeriod != null )
			{
				// stays null when the period cannot be parsed
				Float rentalPeriodValue = null;
				try
				{
					rentalPeriodValue = Float.parseFloat( rentalPeriod );
				}
				catch ( NumberFormatException e )
				{
				}
				map.put( "rentalPeriod", rentalPeriodValue );
			}
		}
		return map;
	}

	/**
	 * Returns null for a null subscription. If none of the three parts is set, it returns an empty
	 * map, which actionEvent's pruning later removes.
	 */
	public static HashMap subscriptionAttributes( Subscription subscription )
	{
		HashMap map = null;
		if ( subscription != null )
		{
			map = new HashMap();
			CoreService coreService = subscription.coreService;
			if ( coreService != null )
			{
				map.put( "subscriptionServiceId", coreService.id );
				map.put( "subscriptionServiceName", coreService.name );
			}
			// A core package takes precedence, and the operator package is read only when there is
			// no core package. Core service fields are added in either case.
			CorePackage corePackage = subscription.corePackage;
			if ( corePackage != null )
			{
				map.put( "subscriptionPackageId", corePackage.id );
				map.put( "subscriptionPackageName", corePackage.name );
				map.put( "type", "CORE_PACKAGE" );
			}
			else
			{
				OperatorPackage operatorPackage = subscription.operatorPackage;
				if ( operatorPackage != null )
				{
					// For operator packages the id key carries the package name and the name key
					// carries the description.
					map.put( "subscriptionPackageId", operatorPackage.name );
					map.put( "subscriptionPackageName", operatorPackage.description );
					map.put( "type", "OPERATOR_PACKAGE" );
					// The int cast drops any fractional part of the price.
					map.put( "price", (int) operatorPackage.price );
				}
			}
		}
		return map;
	}

	/**
	 * Returns null for null content. Otherwise it returns the id, a title that prefers
	 * displayTitle, and genres, rating, duration and series info when they are present.
	 */
	public static HashMap contentAttributes( Content content )
	{
		HashMap contentDetails = null;
		if ( content != null )
		{
			contentDetails = new HashMap();
			contentDetails.put( "contentId", content.contentId );

			String title = content.displayTitle;
			if ( title == null )
			{
				// fall back to the default title
				title = content.title;
			}
			contentDetails.put( "title", title );

			GenreList genreList = null;
			String genreId = content.genreId;
			// Genres are looked up only when the content has a genreId and the static genreService
			// is set. Without both, the genres key is left out.
			if ( genreId != null &&
					AndroidIrisInterface.genreService != null )
			{
				genreList = AndroidIrisInterface.genreService.selectGenres( java.util.Collections.singletonList( genreId ) );
			}
			if ( genreList != null )
			{
				Set<Genre> genres = genreList.genres;
				if ( genres != null )
				{
					List<String> genreEntries = new ArrayList<>();
					// Each genre adds its own name when it has no children. Otherwise it adds one
					// entry per child, built by ReflectionHelper.newBuilder from the parent name,
					// "/" and the child name, so a parent with two children adds two entries and
					// none of its own.
					for ( Genre genre : genres )
					{
						List<String> attributes = new ArrayList<>();
						Set<Genre> children = genre.children;
						String parentName = genre.name;
						if ( children == null || children.size() == 0 )
						{
							// no children: report the parent genre alone
							attributes.add( parentName );
						}
						else
						{
							for ( Genre child : children )
							{
								String name = ReflectionHelper.newBuilder( parentName, "/" ).append( child.name ).toString();
								attributes.add( name );
							}
						}
						genreEntries.addAll( attributes );
					}
					// An empty genre set still puts an empty list here, because removeEmptyValues
					// removes only nulls and empty maps, not empty lists.
					contentDetails.put( "genres", genreEntries );
				}
			}

			Integer parentalRating = content.parentalRating;
			if ( parentalRating != null )
			{
				// The rating is sent as a string, while duration below stays an Integer.
				contentDetails.put( "parentalRating", Integer.toString( parentalRating ) );
			}
			Integer duration = content.duration;
			if ( duration != null )
			{
				contentDetails.put( "duration", duration );
			}
			Content.Type type = content.type;

			// The series block is added only for SEASON, SERIES and EPISODE types. It is a
			// one-element list holding a map whose name is the raw title, not displayTitle.
			if ( type == Content.Type.SEASON || type == Content.Type.SERIES || type == Content.Type.EPISODE )
			{
				HashMap attributes = new HashMap();
				attributes.put( "name", content.title );
				String episode = content.episode;
				if ( episode != null )
				{
					// The episode and season strings must be numeric, because Integer.valueOf
					// throws NumberFormatException otherwise. For example, "03" becomes 3.
					attributes.put( "episode", Integer.valueOf( episode ) );    // as a number
				}
				String season = content.season;
				if ( season != null )
				{
					attributes.put( "season", Integer.valueOf( season ) );      // as a number
				}
				List<HashMap> seriesEntries = new ArrayList<>();
				seriesEntries.add( attributes );
				contentDetails.put( "series", seriesEntries );

			}
		}
		return contentDetails;
	}

	/**
	 * Return as a map of parameters that describes aspects of the content delivery.
	 * The playback type and the playable are supplied separately.
	 *
	 * @param delivery for which to return the map of parameters
	 * @param type     associated with the content delivery
	 * @param playable whose metadata is added to the delivery
	 * @return object mapped as parameters.
	 */
	public static HashMap deliveryAttributes( ContentDelivery delivery, PlaybackEventInfo.PlaybackType type, Playable playable )
	{
		// Returns null when the delivery is null. The type and the playable may each be null, and
		// their keys are then left out.
		HashMap map = null;
		if ( delivery != null )
		{
			map = new HashMap();
			map.put( "deliveryId", delivery.id );

			// delivery context, if supplied
			if ( type != null )
			{
				map.put( "deliveryContext", type.name() );
			}
			// Live deliveries add start and end times. The Event subtype also adds its channel id
			// as serviceId.
			if ( delivery instanceof LiveContentDelivery )
			{
				LiveContentDelivery liveContentDelivery = (LiveContentDelivery) delivery;
				map.put( "startTime", liveContentDelivery.getStart() );
				map.put( "endTime", liveContentDelivery.getEnd() );
				if ( delivery instanceof Event )
				{
					Event live = (Event) delivery;
					Channel channel = live.getChannel();
					if ( channel != null )
					{
						map.put( "serviceId", channel.id );
					}
				}
			}
			// The language and format lists are put as the delivery's own list objects, and only
			// when they are non-null.
			ArrayList audioLanguages = delivery.audioLanguages;
			if ( audioLanguages != null )
			{
				map.put( "audioLanguages", audioLanguages );
			}
			ArrayList subtitleLanguages = delivery.subtitleLanguages;
			if ( subtitleLanguages != null )
			{
				map.put( "subtitleLanguages", subtitleLanguages );
			}
			ArrayList audioFormats = delivery.audioFormats;
			if ( audioFormats != null )
			{
				map.put( "audioFormats", audioFormats );
			}

			// always send the metadata concerning the playable as part of the delivery
			if ( playable != null )
			{
				String provider = playable.provider;
				String systemId = playable.systemId;
				String url = playable.url;
				if ( provider != null )
				{
					map.put( "provider", provider );
				}
				if ( systemId != null )
				{
					map.put( "systemId", systemId );
				}
				if ( url != null )
				{
					map.put( "url", url );
				}
			}
		}
		return map;
	}

	/**
	 * The profile must be non-null, because it is dereferenced with no check.
	 */
	public static HashMap profileAttributes( Profile profile )
	{
		HashMap profileDetails = new HashMap();
		profileDetails.put( "id", profile.id );
		String profileType = null;
		// Only the four listed type constants produce a "type" entry. A type not covered by these
		// cases leaves the key out.
		switch ( profile.type )
		{
			case MINOR:
				profileType = "MINOR";
				break;
			case HOSPITALITY:
				profileType = "HOSPITALITY";
				break;
			case ADULT:
				profileType = "ADULT";
				break;
			case LEGACY:
				profileType = "LEGACY";
				break;
		}
		if ( profileType != null )
		{
			profileDetails.put( "type", profileType );
		}
		return profileDetails;
	}

	/**
	 * Builds a new map on each call from static AndroidIrisInterface fields and Android Build
	 * values. platformVersion is the SDK level as a string, so SDK 30 gives "30".
	 */
	public static HashMap deviceInfo()
	{
		HashMap deviceDetails = new HashMap();
		deviceDetails.put( "class", AndroidIrisInterface.deviceClass );
		deviceDetails.put( "platform", "Android" );
		deviceDetails.put( "platformVersion", "" + Build.VERSION.SDK_INT );
		deviceDetails.put( "make", Build.MANUFACTURER );
		deviceDetails.put( "model", Build.MODEL );
		deviceDetails.put( "deviceId", AndroidIrisInterface.hardwareId );
		deviceDetails.put( "ip", AndroidIrisInterface.localIpAddress );

		ApplicationStatusHandler applicationStatusHandler = AndroidIrisInterface.applicationStatusHandler;
		// status is added only when an application status handler has been registered.
		if ( applicationStatusHandler != null )
		{
			deviceDetails.put( "status", applicationStatusHandler.status.toString() );
		}
		return deviceDetails;
	}

	/**
	 * Builds the session map directly, without actionEvent, so nulls such as a missing bootstrap
	 * config are not pruned. user and subscriptionPackages must be non-null.
	 */
	public static HashMap sessionEvent( String language, User user, String[] subscriptionPackages, Profile profile )
	{
		HashMap sessionMap = new HashMap();
		sessionMap.put( "language", language );

		HashMap userMap = new HashMap();
		userMap.put( "username", user.username );
		sessionMap.put( "user", userMap );

		HashMap subscriberMap = new HashMap();
		subscriberMap.put( "subscriberId", user.subscriberId );

		if ( profile != null )
		{
			subscriberMap.put( "profile", profileAttributes( profile ) );
		}

		// optional field
		String usage = user.usage;
		if ( usage != null )
		{
			subscriberMap.put( "usage", usage );
		}

		// optional containing object
		String zipCode = "";
		Subscriber subscriber = user.subscriber;
		if ( subscriber != null )
		{
			// When both are set, the subscriber's usage overwrites the user's usage, because it is
			// put later under the same key.
			String subscriberUsage = subscriber.usage;
			if ( subscriberUsage != null )
			{
				subscriberMap.put( "usage", subscriberUsage );
			}
			// zipcode and region default to "", so both keys are always present with non-null
			// values.
			zipCode = subscriber.zipcode;
			if ( zipCode == null )
			{
				zipCode = "";
			}
		}
		subscriberMap.put( "zipcode", zipCode );

		String region = user.region;
		if ( region == null )
		{
			region = "";
		}
		subscriberMap.put( "region", region );

		// list of packages that this user is subscribed to
		List<String> packages = new ArrayList( Arrays.asList( subscriptionPackages ) );
		subscriberMap.put( "subscriptionPackages", packages );
		sessionMap.put( "subscriber", subscriberMap );

		// information about the device being used to send events
		HashMap deviceMap = deviceInfo();
		sessionMap.put( "device", deviceMap );

		// Bootstrap information
		Object bootstrapData = AndroidIrisInterface.bootstrapService == null ? null : AndroidIrisInterface.bootstrapService.getBootstrapConfig();
		sessionMap.put( "bootstrap", bootstrapData );

		return sessionMap;
	}

	/**
	 * Assembles options, playtime, play position, trickplay, error, device and reason entries for
	 * one playback event. playbackEvent merges them into its own map.
	 */
	public static HashMap playbackDetails( PlaybackEventInfo playbackInfo )
	{
		HashMap playbackDetailsMap = new HashMap();
		final Options playbackInfoOptions = playbackInfo.options;
		// The options key is always put, and is null when no Options were supplied. The three
		// screen keys are always null, so pruning removes them when the map passes through
		// actionEvent.
		HashMap optionsMap =null;
		if ( playbackInfoOptions != null )
		{
			optionsMap = new HashMap();
			optionsMap.put( "audioLanguage", playbackInfoOptions.audioLanguage );
			optionsMap.put( "audioFormat", playbackInfoOptions.audioFormat );
			optionsMap.put( "audioMode", playbackInfoOptions.audioMode );
			optionsMap.put( "subtitleLanguage", playbackInfoOptions.subtitleLanguage );
			optionsMap.put( "videoFormat", playbackInfoOptions.videoFormat );
			optionsMap.put( "screenFormat", null );
			optionsMap.put( "screenMode", null );
			optionsMap.put( "screenResolution", null );
		}
		playbackDetailsMap.put( "options", optionsMap );

		Date playtime = playbackInfo.playTime;
		if ( playtime != null )
		{
			playbackDetailsMap.put( "playtime", playtime );
		}
		playbackDetailsMap.put( "playposition", playbackInfo.playPosition );

		// The trickplay map always has exactly one entry, which defaults to "PLAY".
		PlaybackEventInfo.TrickplayMode trickplayMode = playbackInfo.trickplayMode;
		HashMap trickplayDetails = new HashMap();
		if ( trickplayMode != null )
		{
			trickplayDetails.put( "trickplayMode", trickplayMode.name() );
		}
		else
		{
			// no trickplay mode means normal play
			trickplayDetails.put( "trickplayMode", "PLAY" );
		}
		playbackDetailsMap.put( "trickplay", trickplayDetails );

		String errorCode = playbackInfo.errorCode;
		HashMap errorDetails = null;
		if ( errorCode != null )
		{
			errorDetails = new HashMap();
			// Underscores become hyphens, so "NETWORK_TIMEOUT" is sent as "NETWORK-TIMEOUT" in
			// both errorCode and reason.
			errorCode = errorCode.replace( "_", "-" );
			errorDetails.put( "errorCode", errorCode );
			errorDetails.put( "reason", errorCode );
		}
		playbackDetailsMap.put( "error", errorDetails );

		HashMap YouboraDevice = deviceInfo();
		playbackDetailsMap.put( "device", YouboraDevice );

		// hostName goes under "reason". In playbackEvent a cancelled event later overwrites this
		// key with "cancel".
		String hostName = playbackInfo.hostName;
		if ( hostName != null )
		{
			playbackDetailsMap.put( "reason", hostName );
		}
		return playbackDetailsMap;
	}

	/**
	 * networkMonitor must be set. A disconnected device fails every check and also reports
	 * "Other".
	 */
	public static String connectionType()
	{

		final NetworkMonitor networkMonitor = AndroidIrisInterface.networkMonitor;

		if (
				networkMonitor.isConnected() &&
						networkMonitor.getInterfaceType() == NetworkMonitor.InterfaceType.TYPE_WIFI
			)
		{
			return "Wifi";
		}

		if (
				networkMonitor.isConnected() &&
						networkMonitor.getInterfaceType() == NetworkMonitor.InterfaceType.TYPE_ETHERNET
			)
		{
			return "Eth";
		}

		if (
				networkMonitor.isConnected() &&
						networkMonitor.getInterfaceType() == NetworkMonitor.InterfaceType.TYPE_MOBILE
			)
		{
			return "Mobile";
		}

		// Any other interface eg. Bluetooth
		return "Other";
	}

	/**
	 * info and its profile info must be non-null, because both are dereferenced directly.
	 */
	public static HashMap streamingDetails( StreamingInfo info )
	{
		HashMap streamingDetails = new HashMap();
		streamingDetails.put( "streamURI", info.getStreamUri() );
		streamingDetails.put( "availableBitrates", info.getAvailableBitrates() );

		PlayerProfileInfo profileInfo = info.getProfileInfo();
		HashMap profileInfoMap = new HashMap();
		profileInfoMap.put( "bitrate", profileInfo.bitrate );
		profileInfoMap.put( "resolution", profileInfo.resolution );
		profileInfoMap.put( "frameRate", profileInfo.frameRate );
		streamingDetails.put( "profile", profileInfoMap );

		return streamingDetails;
	}

	/**
	 * Builds the download action event.
	 */
	public static HashMap downloadEvent( DownloadEventInfo downloadEventInfo )
	{

		// content and product are gathered first, then merged into the final map next to "event"
		// and "details".
		HashMap params = new HashMap();
		params.put( "content", contentAttributes( downloadEventInfo.content ) );

		HashMap product = productAttributes( downloadEventInfo.product );
		params.put( "product", product );

		HashMap details = new HashMap();
		details.put( "id", downloadEventInfo.id );

		details.put( "start", downloadEventInfo.start );
		Date endDate = downloadEventInfo.end;
		if ( endDate != null )
		{
			details.put( "end", endDate );
		}
		// status and quality must be non-null. An end date and an error are added only when
		// present.
		details.put( "status", downloadEventInfo.status.toString() );
		String error = downloadEventInfo.error;
		if ( error != null )
		{
			details.put( "error", error );
		}
		details.put( "percent", downloadEventInfo.percent );
		details.put( "quality", downloadEventInfo.quality.value );
		details.put( "url", downloadEventInfo.url );

		HashMap map = new HashMap();
		map.put( "event", "download" );
		map.putAll( params );
		map.put( "details", details );
		// The result is wrapped as a "new-action", so null values such as a missing product are
		// pruned there.
		return actionEvent( "new-action", map );
	}

	/**
	 * Building the playback event map.
	 * A placeholder delivery is created when none is supplied.
	 */
	public static HashMap playbackEvent(
			PlaybackEventInfo playbackEventInfo,
			OperationalInfo opInfo )
	{
		// The event map collects content, delivery, channel, product, package, subscription, the
		// playbackDetails entries, streaming attributes and operational data before actionEvent
		// wraps it.
		HashMap event = new HashMap();

		// a mosaic channel reports no tracks
		if (
				playbackEventInfo.channel != null &&
						opInfo != null
			)
		{
			PlayerOperationalInfo po;

			// On a mosaic channel, the caller's PlayerOperationalInfo gets an empty track list, so
			// the operational section below reports an empty tracks list.
			if (
					playbackEventInfo.channel.type == Channel.ChannelType.MOSAIC_CHANNEL &&
							( po = opInfo.playerOperationalInfo ) != null
				)
			{
				po.tracks = new ArrayList();
				opInfo.playerOperationalInfo = po;
			}

		}

		event.put( "content", contentAttributes( playbackEventInfo.content ) );

		PlaybackEventInfo.PlaybackType pt = playbackEventInfo.type;

		// construct a delivery when none is supplied
		if ( playbackEventInfo.delivery == null )
		{
			if ( pt == PlaybackEventInfo.PlaybackType.TV ||
					pt == PlaybackEventInfo.PlaybackType.NPAUSE )
			{
				Event live = new Event();
				Channel channel = playbackEventInfo.channel;
				if ( channel != null )
				{
					live.channelId = channel.id;
				}
				playbackEventInfo.delivery = live;
			}
			else if ( pt == PlaybackEventInfo.PlaybackType.VODPREVIEW )
			{
				playbackEventInfo.delivery = new VODProgramme();
			}
		}

		//The playable.
		Playable playableItem = playbackEventInfo.playable;

		event.put(
				"delivery",
				deliveryAttributes( playbackEventInfo.delivery, pt, playableItem )
			);

		String pageName = playbackEventInfo.pageName;
		if ( pageName != null )
		{
			event.put( "pageName", pageName );
		}

		PlaybackEventInfo.AppSection appSection = playbackEventInfo.appSection;
		if ( appSection != null )
		{
			event.put( "appSection", appSection.label );
		}
		// if a channel is being watched then we report the channel details
		Channel channel = playbackEventInfo.channel;
		HashMap channelInfo = null;
		if ( channel != null )
		{
			channelInfo = new HashMap();
			channelInfo.put( "serviceId", channel.id );
			channelInfo.put( "channelName", channel.name );
			// channel.number must be non-null when a channel is present.
			channelInfo.put( "channelNumber", channel.number.toString() );
		}
		event.put( "channel", channelInfo );

		// product information, plus package details for package products
		Product product = playbackEventInfo.product;
		HashMap productInfo = productAttributes( product );
		event.put( "product", productInfo );

		// The package block is added only for PackageProduct, with the name defaulting to
		// "undefined". A null packageInfo puts null, which is pruned.
		if ( product instanceof PackageProduct )
		{
			tv.mirada.iris.android.androidinterface.model.Package packageEntity = ( (PackageProduct) product ).packageInfo;
			HashMap packageInfo = null;
			if ( packageEntity != null )
			{
				packageInfo = new HashMap();
				packageInfo.put( "packageId", packageEntity.id );

				String packageName = packageEntity.name;
				if ( packageName == null )
				{
					packageName = "undefined";
				}
				packageInfo.put( "packageName", packageName );
			}
			event.put( "package", packageInfo );
		}

		// subscription details, if any
		Subscription subscription = playbackEventInfo.subscription;
		HashMap subscriptionInfo = subscriptionAttributes( subscription );
		event.put( "subscription", subscriptionInfo );

		// None of the keys set so far share a name with the playbackDetails keys. The "reason" key
		// is overwritten below when the event is cancelled.
		event.putAll( playbackDetails( playbackEventInfo ) );

		String ip = playbackEventInfo.ip;
		//Check the attributes
		StreamingPlayable stp = ( playableItem instanceof StreamingPlayable ) ? (StreamingPlayable) playbackEventInfo.playable : null;

		HashMap streamingInfo = null;

		if ( stp != null )
		{
			TrackingInfo trackingInfo = stp.trackingInfo;
			String provider = stp.provider;
			String url = stp.url;

			// Streaming attributes are added only for a StreamingPlayable that has trackingInfo.
			// One provider literal gives a map with the token and contentId. Any other provider,
			// including null, gives the token, the playback url and the event ip.
			if ( trackingInfo != null )
			{
				if ( "foxplay".equals( provider ) )
				{
					TrackingInfo tracking = stp.trackingInfo;
					streamingInfo = new HashMap();
					HashMap foxInfo = new HashMap();
					foxInfo.put( "token", tracking.userToken );
					foxInfo.put( "contentId", tracking.contentId );
					streamingInfo.put( "foxInfo", foxInfo );
				}
				else
				{
					TrackingInfo tracking = stp.trackingInfo;
					streamingInfo = new HashMap();
					HashMap hboInfo = new HashMap();
					hboInfo.put( "token", tracking.userToken );
					hboInfo.put( "playbackUrl", url );
					hboInfo.put( "ip", ip );
					streamingInfo.put( "hboInfo", hboInfo );
				}
			}
		}

		event.put( "attributes", streamingInfo );

		if ( playbackEventInfo.isCancelled() )
		{
			event.put( "reason", "cancel" );
		}

		//Operational event information
		if ( opInfo != null )
		{
			Map vstValues;
			PlayerOperationalInfo info;

			HashMap operational = new HashMap();
			operational.put( "connectionType", connectionType() );

			// vstValues must be non-null whenever opInfo is, and its values must be Longs. Zero
			// entries are skipped, so {a:0, b:120} becomes {b:120}. An all-zero map leaves vst
			// empty, and pruning then removes it.
			if ( opInfo.vstValues.size() > 0 )
			{
				vstValues = opInfo.vstValues;
				HashMap vstEvents = new HashMap();
				ArrayList vstKeys = new ArrayList();
				vstKeys.addAll( vstValues.keySet() );
				for ( int position = 0; position < vstKeys.size(); position++ )
				{
					if ( (Long) vstValues.get( vstKeys.get( position ) ) != 0 )
					{
						vstEvents.put
								(
										(String) vstKeys.get( position ),
										vstValues.get( vstKeys.get( position ) )
								);
					}
				}

				operational.put( "vst", vstEvents );
			}
			if ( ( info = opInfo.playerOperationalInfo ) != null )
			{

				ArrayList playerTrackInfoList;
				ArrayList<HashMap> tracks = new ArrayList();
				playerTrackInfoList = info.tracks;
				PlayerTrackInfo trackdata;
				// VIDEO tracks are labelled "video" and every other type "audio". coding defaults
				// to "unknown", and the other fields appear only when set. info.streamingInfo must
				// be non-null for the streaming entry.
				for ( int trackIndex = 0; trackIndex < playerTrackInfoList.size(); trackIndex++ )
				{
					HashMap trackmap = new HashMap();
					trackdata = (PlayerTrackInfo) playerTrackInfoList.get( trackIndex );
					String type = trackdata.type.equals( PlayerTrackInfo.TrackType.VIDEO ) ? "video" : "audio";
					trackmap.put( "type", type );
					if ( trackdata.coding != null )
					{
						trackmap.put( "coding", trackdata.coding );
					}
					else
					{
						trackmap.put( "coding", "unknown" );
					}
					if ( trackdata.resolution != null )
					{
						trackmap.put( "resolution", trackdata.resolution );
					}
					if ( trackdata.language != null )
					{
						trackmap.put( "language", trackdata.language );
					}
					if ( trackdata.aspectRatio != null )
					{
						trackmap.put( "aspectRatio", trackdata.aspectRatio );
					}
					tracks.add( trackmap );
				}
				operational.put( "tracks", tracks );
				operational.put( "streaming", streamingDetails( info.streamingInfo ) );
			}
			event.put( "operational", operational );
		}

		// edgeIp is reported only alongside an error code.
		if ( playbackEventInfo.errorCode != null )
		{
			if ( playbackEventInfo.edgeIp != null )
			{
				event.put( "edgeIp", playbackEventInfo.edgeIp );
			}
		}
		return actionEvent( "new-playback", event );
	}

	/**
	 * Wraps actionInfo under "params" with the action name. It then prunes actionInfo in place,
	 * which changes the map already stored here and the caller's map. actionInfo must be non-null,
	 * and only params is pruned, not the outer map.
	 */
	public static HashMap<String, Object> actionEvent( String actionName,
	                                   HashMap actionInfo )
	{
		HashMap eventInfo = new HashMap();
		eventInfo.put( "action", actionName );
		eventInfo.put( "params", actionInfo );

		// strip null values and empty maps from the parameters
		removeEmptyValues( actionInfo );

		return eventInfo;
	}

	/**
	 * Prunes depth first. For example, {a:null, b:{c:null}, d:""} becomes {d:""}. Empty strings
	 * and lists are kept, and maps inside lists are not visited.
	 */
	@SuppressWarnings("unchecked")
	public static void removeEmptyValues( Map map )
	{
		ArrayList<Object> emptyKeys = new ArrayList<Object>( map.size() );
		for ( Map.Entry<Object, Object> pair : ( (Set<Map.Entry<Object, Object>>) map.entrySet() ) )
		{
			Object value = pair.getValue();
			if ( value == null )
			{
				emptyKeys.add( pair.getKey() );
				continue;
			}
			else if ( value instanceof Map )
			{
				Map recursiveMap = (Map) value;
				removeEmptyValues( recursiveMap );
				// a nested map left empty is removed too
				if ( recursiveMap.isEmpty() )
				{
					emptyKeys.add( pair.getKey() );
				}
			}
		}
		// Keys are removed only after the loop, because removing them during entrySet iteration
		// would throw ConcurrentModificationException.
		for ( Object emptyKey : emptyKeys )
		{
			map.remove( emptyKey );
		}
	}


	/**
	 * A section in the application is composed by key, type attributes,
	 * and an optional id, to uniquely identify it in the app context.
	 */
	public static HashMap subsectionInfo(
			String key,
			String type,
			String id,
			boolean isSubsection
	)
	{
		// The capacity of 2 is only a sizing hint, and the map grows when isSubsection or id are
		// added.
		HashMap section = new HashMap( 2 );
		section.put( "key", key );
		section.put( "type", type );
		// isSubsection is put only when it is true, so false is shown by the key being absent. A
		// null or empty id is left out too.
		if ( isSubsection )
		{
			section.put( "isSubsection", isSubsection );
		}
		if ( id != null && !id.isEmpty() )
		{
			section.put( "id", id );
		}

		return section;
	}

}
