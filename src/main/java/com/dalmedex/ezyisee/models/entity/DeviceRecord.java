package com.dalmedex.ezyisee.models.entity;

import java.util.List;

/** The Gson type of a recording's event positions (SignalEntity.eventPoints), sample indices. */
public final class DeviceRecord extends com.google.gson.reflect.TypeToken<List<Integer>> {}
