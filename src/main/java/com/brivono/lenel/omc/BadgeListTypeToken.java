package com.brivono.lenel.omc;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type token for a list of objects.
 */
class BadgeListTypeToken extends TypeToken<ArrayList<Object>>
{
}
