/*
 * A single class serves five callback interfaces, and each method casts owner and argument to the
 * types it needs, so the caller must pair them to match. apply takes an ImpressionStore and a
 * HashSet of campaign ids. then takes a Context and an Intent, and displayMessage takes a
 * MessageDisplay and an Activity. onSuccess takes an EventLogger and a Message, and test takes a
 * RateLimiter and a RateLimit. A mismatched pairing fails with ClassCastException when the method
 * runs.
 */
package inapp.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastProcessor;
import broadcast.InlineExecutor;

import com.google.firebase.inappmessaging.CampaignAnalytics;
import com.google.firebase.inappmessaging.EventType;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.v_2;

import common.Helpers;

import core.CacheUpdateAction;
import core.Counter;
import core.EventLogger;
import core.ImpressionStore;
import core.IndexedStep;
import core.LimitRecord;
import core.ProtoStore;
import core.RateLimiter;
import core.StoreWriteTask;

import functional.Condition;
import functional.Mapper;

import io.reactivex.internal.functions.Functions;

import java.util.HashMap;
import java.util.HashSet;

import logging.Logs;

import model.Message;
import model.RateLimit;

import platform.Versions;

import proto.Impression;
import proto.ImpressionList;

import tasks.AsyncResult;
import tasks.ResultStep;
import tasks.SuccessListener;

import transport.EventSender;

public final class MessageActionHandler implements FirebaseInAppMessagingDisplay, Mapper, SuccessListener, Condition, ResultStep {
	/**
	 * Its runtime type depends on which interface method will be invoked on this instance.
	 */
	public final Object owner;
	public final Object argument;

	public MessageActionHandler(Object owner, Object argument) {
		this.owner = owner;
		this.argument = argument;
	}

	/**
	 * Filters the stored ImpressionList: each impression whose campaign id is in clearedIds is
	 * dropped, and the rest are copied in their original order. For example, impressions for
	 * campaigns A, B and C with clearedIds {B} yield a list of A and C. It returns a completable
	 * built from a write task for the cleared list plus a CacheUpdateAction that holds the store
	 * and that list.
	 */
	@Override
	public final Object apply(Object value) {
		ImpressionStore store = (ImpressionStore) owner;
		HashSet clearedIds = (HashSet) argument;
		ImpressionList existing = (ImpressionList) value;
		ImpressionList empty = ImpressionStore.EMPTY_LIST;
		// Calling getClass() here only forces a NullPointerException if store is null.
		store.getClass();
		Helpers.logDebug("Existing impressions: " + existing.toString());
		GeneratedMessageLite.Builder builder = ImpressionList.newBuilder();
		v_2.e impressions = existing.getImpressionsList();
		int count = impressions.size();

		for (int index = 0; index < count; ++index) {
			Impression impression = (Impression) impressions.get(index);
			if (!clearedIds.contains(impression.getCampaignId())) {
				builder.r();
				ImpressionList.addImpression((Impression) impression, (ImpressionList) builder.instance);
			}
		}

		ImpressionList cleared = (ImpressionList) builder.p();
		Helpers.logDebug("New cleared impression list: " + cleared.toString());
		ProtoStore storage = store.storage;
		// getClass() again acts only as a null check, this time on storage.
		storage.getClass();
		StoreWriteTask writeTask = new StoreWriteTask(storage, 0, cleared);
		io.reactivex.internal.operators.completable.c_2 write = new io.reactivex.internal.operators.completable.c_2(writeTask);
		CacheUpdateAction onComplete = new CacheUpdateAction(store, cleared);
		Functions.c_2 noOp = Functions.d;
		return new io.reactivex.internal.operators.completable.e(write, noOp, onComplete);
	}

	/**
	 * Continues a task whose result is an Integer. When Versions.isRecent() holds and the result
	 * is 402, the intent is dispatched through BroadcastProcessor and the continuation runs with
	 * an InlineExecutor and IndexedStep(5). Any other case returns the original task unchanged.
	 */
	@Override
	public final Object then(AsyncResult task) {
		Context context = (Context) this.owner;
		Intent intent = (Intent) this.argument;
		Object lock = BroadcastProcessor.LOCK;
		// Because && short-circuits, the result is read and unboxed only when isRecent() is true.
		if (Versions.isRecent() && ((Integer) task.getResult()).intValue() == 402) {
			return BroadcastProcessor.dispatch(context, intent).continueWith(new InlineExecutor(), new IndexedStep(5));
		}
		return task;
	}

	/**
	 * At most one message may be active. If MessageDisplay already holds one, the new message is
	 * logged and dropped. Otherwise the message and its callbacks are stored before showMessage
	 * runs, so showMessage can read them.
	 */
	@Override
	public final void displayMessage(Message message, FirebaseInAppMessagingDisplayCallbacks callbacks) {
		MessageDisplay display = (MessageDisplay) this.owner;
		Activity activity = (Activity) this.argument;
		if (display.activeMessage == null) {
			display.messaging.getClass();
			display.activeMessage = message;
			display.activeCallbacks = callbacks;
			display.showMessage(activity);
		} else {
			Logs.logInfo("Active FIAM exists. Skipping trigger");
		}
	}

	/**
	 * Builds an analytics event for the message from the string the success callback delivers,
	 * marks it as a click, and sends the serialized bytes through the logger's transport, cast to
	 * EventSender.
	 */
	@Override
	public final void onSuccess(Object value) {
		EventLogger logger = (EventLogger) this.owner;
		Message message = (Message) this.argument;
		String result = (String) value;
		HashMap typeMap = EventLogger.TYPE_MAP;
		logger.getClass();
		EventType type = EventType.CLICK_EVENT_TYPE;
		GeneratedMessageLite.Builder builder = logger.newEventBuilder(message, result);
		builder.r();
		CampaignAnalytics.setEventType((CampaignAnalytics) builder.instance, type);
		byte[] bytes = ((CampaignAnalytics) builder.p()).toByteArray();
		((EventSender) logger.transport).send(bytes);
	}

	/**
	 * Returns true when either the counter's period has elapsed or its value is still below the
	 * limit. For example, with period 60000, limit 3 and start time 0: at time 70000 it returns
	 * true, and at time 30000 it returns false for value 3 but true for value 2.
	 */
	@Override
	public final boolean test(Object value) {
		RateLimiter limiter = (RateLimiter) this.owner;
		RateLimit limit = (RateLimit) this.argument;
		Counter counter = (Counter) value;
		LimitRecord emptyLimits = RateLimiter.EMPTY_LIMITS;
		boolean expired;
		// Both comparisons are strict, so an elapsed time exactly equal to periodMillis, or a
		// value equal to the limit, does not make the result true.
		if (limiter.clock.now() - counter.getStartTime() > limit.periodMillis() || counter.getValue() < limit.limit()) {
			expired = true;
		} else {
			expired = false;
		}
		return expired;
	}
}
