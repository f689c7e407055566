package com.teldavik.vpn.ui.theme

import androidx.compose.ui.graphics.Color

val RussianRed = Color(0xFFE63946)
val RussianGold = Color(0xFFDAA520)
val GoldLight = Color(0xFFE8C547)
val FlowerRed = Color(0xFFDC3545)

// Зелёный — подключено, оранжевый — подключение
val GreenConnected = Color(0xFF4CAF50)
val OrangeConnecting = Color(0xFFFF9800)
val SkinBeige = Color(0xFFF5D5C0)

// Тёмная тема
val DarkBackground = Color(0xFF1A1A2E)
val CardBackground = Color(0xFF16213E)
val SurfaceLight = Color(0xFF0F3460)
val TextPrimary = Color(0xFFF5E6D3)
val TextSecondary = Color(0xFFB8A08A)

// Светлая тема
val LightBackground = Color(0xFFF8F9FA)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFF0F1F3)
val LightTextPrimary = Color(0xFF1A1A2E)
val LightTextSecondary = Color(0xFF6C757D)
