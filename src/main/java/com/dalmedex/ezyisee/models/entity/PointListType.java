package com.dalmedex.ezyisee.models.entity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The Gson type of a PointEntity chunk's samples, which WaveformSeries reads as floats. */
public final class PointListType extends TypeToken<List<Float>> {}
