/* stm32f4xx_hal_gpio.h: gpio driver of the example firmware package V1.15.0 */
